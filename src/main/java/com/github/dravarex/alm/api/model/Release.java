/*
 * JAXB root for one ALM Entity element whose Type is release.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class Release extends Entity {

    public Release() {
        super("release");
    }
}
