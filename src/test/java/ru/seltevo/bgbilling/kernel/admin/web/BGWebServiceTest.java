/*
 * Calls BGWebService on the test server and checks web menus and their binding to contracts, the
 * menu item lists of kernel, modules and plugins, per-module menu settings, icon folders under
 * webroot/img, contract search modules and web limit handlers. Before all tests, rows() empties
 * the menu and module tables, registers module 9601 with this package's testmodule as its server
 * package, and lists the two nested search classes in dynamic_code. The nested classes are the
 * implementations the server loads by name, and the tests share the rows set up here.
 */
package ru.seltevo.bgbilling.kernel.admin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.*;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.BGWebLimitDefaultHandler;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebContractSearchModule;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.BGHandlerParameter;

class BGWebServiceTest
    extends ServerTestBase
{
    private static final String PACK = "ru.seltevo.bgbilling.kernel.admin.web.";
    /**
     * Created during static initialization, after the ServerTestBase static block has already
     * started the server and set the active profile.
     */
    private static final BGWebService web = port( BGWebService.class );
    private static final int moduleId = 9601;

    @BeforeAll
    static void rows()
        throws Exception
    {
        try( Connection con = db(); Statement st = con.createStatement() ) {
            st.executeUpdate( "DELETE FROM web_menu" );
            st.executeUpdate( "DELETE FROM contract_web_menu" );
            st.executeUpdate( "DELETE FROM module" );
            // The tests expect this module's package to provide the report.sum item titled Сводка.
            st.executeUpdate( "INSERT INTO module (id, name, title, package_server) VALUES (" + moduleId + ", 'webtest', 'Отчёты', '" + PACK + "testmodule')" );
            String iface = WebContractSearchModule.class.getName();
            st.executeUpdate( "DELETE FROM dynamic_code WHERE interface_name='" + iface + "'" );
            // Both classes are registered under one interface. searchModules expects them listed
            // in this order: ByPhone, then ByAddress.
            st.executeUpdate( "INSERT INTO dynamic_code (interface_name, class_name) VALUES ('" + iface + "', '" + ByPhone.class.getName() + "'), ('"
                + iface + "', '" + ByAddress.class.getName() + "')" );
        }
    }

    @Test
    void webMenus()
        throws Exception
    {
        // Built without an id. The returned item carries the id that the later calls use.
        WebMenuItem a = web.webMenuInfoUpdate( WebMenuItem.builder().setTitle( "Абоненты" ).build() );
        WebMenuItem b = web.webMenuInfoUpdate( WebMenuItem.builder().setTitle( "Юр" ).build() );
        b.setTitle( "Фирмы" );
        // An item that has an id is updated in place, so this call renames it.
        web.webMenuInfoUpdate( b );
        assertEquals( "Фирмы", web.webMenuInfoGet( b.getId() ).getTitle() );
        web.setWebMenuIdForContract( a.getId(), 901 );
        assertTrue( web.setWebMenuIdForContracts( b.getId(), List.of( 902, 903 ) ) );
        // With true, each menu carries its contract count: one for a (901) and two for b (902,
        // 903).
        assertEquals( List.of( "Абоненты:1", "Фирмы:2" ), web.webMenuList( true ).stream().map( m -> m.getTitle() + ":" + m.getCount() ).toList() );
        // A contract's list starts with the default entry, then every menu; the bound one is
        // marked with *.
        assertEquals( List.of( "По умолчанию", "Абоненты", "Фирмы*" ), menus( 902 ) );
        // Menu id -1 puts the contract back on the default entry.
        web.setWebMenuIdForContract( -1, 902 );
        assertEquals( "По умолчанию*", menus( 902 ).get( 0 ) );
        // Menu 0 does not exist, so the bulk call fails. The check on 901 shows that its binding
        // was left unchanged.
        Exception e = assertThrows( Exception.class, () -> web.setWebMenuIdForContracts( 0, List.of( 901 ) ) );
        assertTrue( e.getMessage().contains( "Меню 0 не найдено" ) );
        assertEquals( "Абоненты*", menus( 901 ).get( 1 ) );
        web.webMenuDataUpdate( a.getId(), "[1,2]" );
        // A second update replaces the data, and each menu keeps its own data. After delete, get
        // returns null.
        web.webMenuDataUpdate( a.getId(), "[3]" );
        web.webMenuDataUpdate( b.getId(), "[4]" );
        assertEquals( "[3]", web.webMenuDataGet( a.getId() ) );
        web.webMenuDataDelete( a.getId() );
        assertNull( web.webMenuDataGet( a.getId() ) );
        assertEquals( "[4]", web.webMenuDataGet( b.getId() ) );
    }

    @Test
    void menuItems()
        throws Exception
    {
        // Items are compared as moduleName:moduleId:action:title; kernel items carry module id 0.
        assertTrue( items( web.webMenuKernelItems() ).containsAll( List.of( "contract:0:contract.card:Карточка договора", "contract:0:contract.tariffs:Тарифы" ) ) );
        try( Connection con = db(); Statement st = con.createStatement() ) {
            // A module with package PACK + nomenu is present only while the list is fetched. The
            // list must still contain webtest's item.
            st.executeUpdate( "INSERT INTO module (name, title, package_server) VALUES ('nomenu', 'Без меню', '" + PACK + "nomenu')" );
            List<String> modules = items( web.webMenuModuleItems() );
            st.executeUpdate( "DELETE FROM module WHERE name='nomenu'" );
            assertTrue( modules.contains( "webtest:" + moduleId + ":report.sum:Сводка" ) );
        }
        assertEquals( List.of( "webplugin:0:plugin.stats:Статистика", "webplugin:0:plugin.news:Новости" ), items( web.webMenuPluginItems() ) );
        JSONObject operations = web.webActionOperations();
        // The operations object is keyed by action and read with JSON pointers. report.sum must
        // carry 9601 as a number, equal to moduleId.
        assertEquals( List.of( "contract", moduleId, "Статистика" ), Stream.of( "/contract.card/moduleName", "/report.sum/moduleId", "/plugin.stats/title" )
            .map( operations::query ).toList() );
    }

    @Test
    void componentListSettings()
        throws Exception
    {
        // Settings of module 9601. With these three, both the component list and the module items
        // are expected to give the same three titles, in this order.
        setSetup( moduleId, "web.menuItem1", "none" );
        setSetup( moduleId, "web.menuItem2", "Отчёты по договорам" );
        setSetup( moduleId, "web.menuItem4", "Показан" );
        List<String> shown = List.of( "Отчёты по договорам", "Показан", "Сводка" );
        JSONArray items = web.getComponentList().getJSONObject( 0 ).getJSONArray( "items" );
        assertEquals( shown, items.toList().stream().map( i -> ( (Map<?, ?>)i ).get( "title" ) ).toList() );
        assertEquals( shown, Arrays.stream( web.webMenuModuleItems() ).map( WebMenuModuleItem::getTitle ).toList() );
    }

    @Test
    void iconFolders()
        throws Exception
    {
        // If img already existed, only wt-a is removed afterwards. Otherwise the whole webroot
        // created here is removed.
        Path img = Path.of( "webroot", "img" ), root = Files.exists( img ) ? img.resolve( "wt-a" ) : img.getParent();
        Files.createDirectories( img.resolve( "wt-a/wt-b" ) );
        // Written out of name order, so the expected a.png, b.png shows that the service sorts
        // them.
        for( String f : List.of( "wt-a/b.png", "wt-a/a.png", "wt.png" ) ) {
            Files.writeString( img.resolve( f ), "" );
        }
        try {
            List<String> dirs = web.getIconDirs().stream().map( KeyValue::getKey ).toList();
            // Folders are listed and plain files are not.
            assertTrue( dirs.contains( "wt-a" ) && !dirs.contains( "wt.png" ) );
            assertEquals( List.of( "a.png", "b.png" ), web.getIconFiles( "wt-a" ).stream().map( KeyValue::getKey ).toList() );
            // A path that climbs out of img must give an empty list.
            assertEquals( List.of(), web.getIconFiles( "../../src/main/resources" ) );
        }
        finally {
            // wt.png is outside wt-a, so it is deleted on its own.
            Files.delete( img.resolve( "wt.png" ) );
            try( Stream<Path> s = Files.walk( root ) ) {
                // Reverse order deletes files before their folders.
                s.sorted( Comparator.reverseOrder() ).forEach( f -> f.toFile().delete() );
            }
        }
    }

    @Test
    void searchModules()
        throws Exception
    {
        // With a duplicate key the last value wins, so 20 is stored as {"rows":"20"}.
        web.updateContractSearchModuleParams( ByAddress.class.getName(), new JSONArray( "[{key:'rows',value:'50'},{key:'rows',value:'20'}]" ) );
        // An entry without a value is rejected, and the stored 20 is kept.
        assertThrows( Exception.class, () -> web.updateContractSearchModuleParams( ByAddress.class.getName(), new JSONArray( "[{key:'rows'}]" ) ) );
        assertEquals( "{\"rows\":\"20\"}", Setup.getSetup().get( ByAddress.class.getName() ) );
        // ByPhone has no setting and falls back to 10. ByAddress reads the stored 20 through init.
        assertEquals( List.of( "Поиск: ByPhone", "rows", "INT", "10", "Поиск: ByAddress", "20" ), Stream.of( "/0/title", "/0/params/0/key", "/0/params/0/type",
            "/0/params/0/value", "/1/title", "/1/params/0/value" ).map( web.getContractSearchModuleList()::query ).toList() );
    }

    @Test
    void webLimits()
        throws Exception
    {
        String name = BGWebLimitDefaultHandler.class.getName();
        assertEquals( List.of( name ), web.webLimitHandlers().stream().map( KeyValue::getKey ).toList() );
        // The default handler's group parameters are prefixed with the group key, as in api.count.
        assertEquals( List.of( "enable:BOOLEAN", "period:INT" ), keys( web.webLimitHandlerGeneralParameters( name ) ) );
        assertEquals( List.of( "api.count:INT" ), keys( web.webLimitHandlerGroupParameters( name, "api" ) ) );
        name = LimitHandler.class.getName();
        assertEquals( List.of( "burst:INT" ), keys( web.webLimitHandlerGeneralParameters( name ) ) );
        // LimitHandler builds its group key from the argument, so "web" gives web.delay.
        assertEquals( List.of( "web.delay:INT" ), keys( web.webLimitHandlerGroupParameters( name, "web" ) ) );
        // A blank or empty handler name gives empty lists. A class that does not exist gives a
        // BGException naming it.
        assertEquals( List.of(), web.webLimitHandlerGeneralParameters( " " ) );
        assertEquals( List.of(), web.webLimitHandlerGroupParameters( "", "web" ) );
        BGException e = assertThrows( BGException.class, () -> web.webLimitHandlerGeneralParameters( PACK + "NoHandler" ) );
        assertEquals( "Обработчик " + PACK + "NoHandler не доступен", e.getMessage() );
    }

    private static List<String> menus( int contractId )
        throws BGException
    {
        return web.webMenuContractList( contractId ).stream().map( m -> m.getTitle() + ( m.isSelected() ? "*" : "" ) ).toList();
    }

    private static List<String> items( WebMenuModuleItem[] items )
    {
        return Arrays.stream( items ).map( i -> i.getModuleName() + ":" + i.getModuleId() + ":" + i.getAction() + ":" + i.getTitle() ).toList();
    }

    private static List<String> keys( List<BGHandlerParameter> params )
    {
        return params.stream().map( p -> p.getKey() + ":" + p.getType() ).toList();
    }

    public static class ByPhone
        implements WebContractSearchModule
    {
        private String rows;

        public void init( Connection con )
        {
            // The setting is keyed by the runtime class name, so ByAddress reads its own entry,
            // not ByPhone's. Without an entry, rows is 10.
            String json = Setup.getSetup().get( getClass().getName() );
            rows = json == null ? "10" : new JSONObject( json ).getString( "rows" );
        }

        public String getTitle()
        {
            // Uses the runtime class, so ByAddress is titled "Поиск: ByAddress".
            return "Поиск: " + getClass().getSimpleName();
        }

        public List<BGHandlerParameter> getParameters()
        {
            // The current rows value becomes the parameter's value, which
            // getContractSearchModuleList reports.
            return List.of( new BGHandlerParameter( "rows", "Строк", BGHandlerParameter.Type.INT, rows ) );
        }
    }

    public static class ByAddress
        extends ByPhone
    {
    }

    public static class LimitHandler
        implements BGWebLimitHandler
    {
        public List<BGHandlerParameter> getGeneralParameters()
        {
            // This handler declares only burst, with no enable or period, and the test expects its
            // lists back exactly as declared.
            return List.of( new BGHandlerParameter( "burst", "Всплеск", BGHandlerParameter.Type.INT, "5" ) );
        }

        public List<BGHandlerParameter> getGroupParameters( String groupKey )
        {
            return List.of( new BGHandlerParameter( groupKey + ".delay", "Пауза", BGHandlerParameter.Type.INT, "1" ) );
        }
    }
}
