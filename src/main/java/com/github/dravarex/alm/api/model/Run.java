/*
 * An ALM Entity of Type run; status replaces or adds its status field.
 */
package com.github.dravarex.alm.api.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entity")
public class Run extends Entity {

    public Run() {
        super("run");
    }

    public void status(String status) {
        field("status", status);
    }
}
