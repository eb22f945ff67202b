package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The kind of a tariff variable's values; the code is the one kept in the database and asked for
 * in the list items of a variable ("inet_option": the options answered by the modules).
 */
@XmlType( name = "tariffVarType" )
@XmlEnum
public enum TariffVarType
{
    INT( "int" ),
    DECIMAL( "decimal" ),
    STRING( "string" ),
    INET_OPTION( "inet_option" );

    /**
     * This code, not the constant name, is what is stored, so existing codes must not change.
     */
    private final String code;

    TariffVarType( String code )
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Returns null, not an exception, for an unknown or null code; callers must check for it.
     */
    public static TariffVarType ofCode( String code )
    {
        for( TariffVarType type : values() ) {
            if( type.code.equals( code ) ) {
                return type;
            }
        }
        return null;
    }
}
