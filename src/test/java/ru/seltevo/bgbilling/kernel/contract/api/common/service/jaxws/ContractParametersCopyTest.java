/*
 * Builds one request with fixed values, marshals it with a JAXB context made for that class alone,
 * matches the text and parses it back.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import jakarta.xml.bind.JAXBContext;

/**
 * The request wrapper keeps its wire form: root in the service namespace, unqualified children
 * in the declared order, and it reads back what it wrote.
 */
class ContractParametersCopyTest
{
    @Test
    void marshalsInDeclaredOrderAndReadsBack()
        throws Exception
    {
        ContractParametersCopy copy = new ContractParametersCopy();
        copy.setFromContractId( 7 );
        copy.setToContractId( 9 );
        copy.setParameterIds( List.of( 3, 5 ) );
        copy.setMode( "replace" );

        JAXBContext jaxb = JAXBContext.newInstance( ContractParametersCopy.class );
        StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal( copy, xml );
        String text = xml.toString();

        // The root's namespace prefix is matched literally as ns2.
        assertTrue( text.contains( "<ns2:contractParametersCopy xmlns:ns2=\"http://service.common.api.contract.kernel.bgbilling.seltevo.ru/\">" ), text );
        // (?s) lets .* span line breaks. The pattern allows no whitespace between children, and
        // each list item becomes its own parameterIds element.
        assertTrue( text.matches( "(?s).*<fromContractId>7</fromContractId><toContractId>9</toContractId>"
            + "<parameterIds>3</parameterIds><parameterIds>5</parameterIds><mode>replace</mode>.*" ), text );

        ContractParametersCopy back = (ContractParametersCopy)jaxb.createUnmarshaller().unmarshal( new StringReader( text ) );
        assertEquals( 7, back.getFromContractId() );
        assertEquals( 9, back.getToContractId() );
        assertEquals( List.of( 3, 5 ), back.getParameterIds() );
        assertEquals( "replace", back.getMode() );
    }
}
