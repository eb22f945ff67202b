/*
 * Builds a single-column panel of controls contributed by plugin extensions registered under the
 * given id. For each "control" element, the class named in its "class" attribute is created by
 * reflection. Instances that are both a Component and an IPluginControls are kept in controlList.
 * Each one is placed in the panel only when its beforeAdd returns true, but the list keeps it
 * either way. The invoke* methods then walk the list in creation order, passing the stored owner
 * and the caller's data to each control.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

public class BGControlPanelPluginControls extends JPanel
{
    /**
     * Holds every control that was created, including those hidden because beforeAdd returned
     * false, so the invoke* calls reach those too.
     */
    private List<IPluginControls> controlList = new ArrayList<IPluginControls>();

    private Component owner;

    public BGControlPanelPluginControls( String id, Component owner, Object ...data )
    {
        this.owner = owner;

        setLayout( new GridBagLayout() );
        int row = 0;

        for( BGPlugInElement extension: BGPluginManagerClient.getManager().getExtensions( id, false ) )
        {
            Element extensionElement = extension.getElement();
            // getElementsByTagName matches "control" elements at any depth under the extension
            // element, not only its direct children.
            NodeList list = extensionElement.getElementsByTagName( "control" );

            for( int index = 0; index < list.getLength(); index++ )
            {
                Element controlEl = (Element) list.item( index );
                String className = controlEl.getAttribute( "class" );

                Object comp = null;
                try
                {
                    // The class needs a no-argument constructor. A missing class or constructor is
                    // handled by the catch below.
                    comp = Class.forName(className).getDeclaredConstructor().newInstance();
                }
                catch( Exception e )
                {
                    // BGIllegalAccessException from the constructor (wrapped by newInstance) skips the
                    // control without a message. Other failures show one dialog and skip it.
                    if(e.getCause() instanceof BGIllegalAccessException){
                        continue;
                    }
                    ClientUtils.showErrorMessageDialog( "компонент " + className + " не может быть создан" );
                    e.printStackTrace();
                    continue;
                }
                // An object that is not both a Component and an IPluginControls is not kept. An
                // error dialog is shown for it instead.
                if( comp instanceof IPluginControls && comp instanceof Component )
                {
                    controlList.add((IPluginControls)comp);

                    // row advances only for added controls, so the visible rows have no gaps.
                    if(((IPluginControls)comp).beforeAdd( owner, data ))
                        add( (Component)comp, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
                }
                else
                {
                    ClientUtils.showErrorMessageDialog( "компонент " + className + " не JComponent или не IPluginControls" );
                }
            }
        }
    }

    public void invokeSetData( Object ...data ){
        for( IPluginControls comp : controlList )
        {
            // Every control in the list gets the data, including controls that are not in the
            // panel.
            comp.doSetData( owner, data );
        }
    }

    public void invokeInitBGPanel( String module, int moduleId ){
        for( IPluginControls comp : controlList )
        {
            // Only controls that are also BGPanel instances are initialised with the module.
            if( comp instanceof BGPanel ){
                ((BGPanel)comp).init( module, moduleId );
            }
        }
    }

    public void invokeDoAction( Object ...data )
    {
        for( IPluginControls comp : controlList )
        {
            comp.doAction( owner, data );
        }
    }

    public boolean invokeBeforeAction( Object ...data )
    {
        boolean result = true;
        for( IPluginControls comp : controlList )
        {
            // The && short-circuits. After the first false, later controls' beforeAction is not
            // called. For example, with three controls where the second returns false, the third
            // is skipped and the result is false.
            result = result && comp.beforeAction( owner, data );
        }

        return result;
    }

    public interface IPluginControls
    {
        /*
         * Вызывается перед добавлением компонента.*/
        public boolean beforeAdd( Component owner, Object ...data);

        /**
         * doSetData, beforeAction and doAction are each reached through the matching invoke*
         * method, with the owner given to the panel's constructor.
         */
        public void doSetData( Component owner, Object ...data );
        public boolean beforeAction( Component owner, Object ...data );
        public void doAction( Component owner, Object ...data );
    }
}
