/*
 * JAXB root for one ALM Entity element whose Type is test-set.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class TestSet extends Entity {

    public TestSet() {
        super("test-set");
    }
}
