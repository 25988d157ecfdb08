/*
 * JAXB root for one ALM Entity element whose Type is release-cycle.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class ReleaseCycle extends Entity {

    public ReleaseCycle() {
        super("release-cycle");
    }
}
