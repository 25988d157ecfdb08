/*
 * JAXB root for one ALM Entity element whose Type is test.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class Test extends Entity {

    public Test() {
        super("test");
    }
}
