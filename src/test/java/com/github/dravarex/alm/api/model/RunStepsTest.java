/*
 * Unmarshals a two-entity ALM Entities document with JAXB into RunSteps and checks that entities()
 * keeps document order and reads name and id from the Field elements.
 */
package com.github.dravarex.alm.api.model;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class RunStepsTest {

    @Test
    public void readsEveryEntityOfAlmXml() throws Exception {
        String xml = "<Entities TotalResults=\"2\">"
                + "<Entity Type=\"run-step\"><Fields><Field Name=\"id\"><Value>1</Value></Field>"
                + "<Field Name=\"name\"><Value>Passo 1</Value></Field></Fields></Entity>"
                + "<Entity Type=\"run-step\"><Fields><Field Name=\"id\"><Value>2</Value></Field></Fields></Entity>"
                + "</Entities>";
        RunSteps steps = (RunSteps) JAXBContext.newInstance(RunSteps.class).createUnmarshaller()
                .unmarshal(new StringReader(xml));

        assertEquals(2, steps.entities().size());
        assertEquals("Passo 1", steps.entities().get(0).name());
        // The second entity has no name field, so only its id, the text "2", is checked.
        assertEquals("2", steps.entities().get(1).id());
    }
}
