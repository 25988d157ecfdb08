/*
 * JAXB root for one ALM Entity element whose Type is test-instance.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class TestInstance extends Entity {

    public TestInstance() {
        super("test-instance");
    }
}
