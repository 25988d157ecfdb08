/*
 * JAXB root for an "Entities" XML element whose child elements map to ReleaseCycle, bound by field
 * access.
 */
package com.github.dravarex.alm.api.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entities")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReleaseCycles {

    @XmlElementRef(name="Entity", type=ReleaseCycle.class)
    private List<ReleaseCycle> entities;

    public ReleaseCycles() {
        this(new ArrayList<ReleaseCycle>());
    }

    /**
     * A List argument is kept by reference, so later changes made through either side are shared;
     * any other collection is copied into a new ArrayList. The no-argument form, which JAXB needs,
     * starts with an empty list.
     */
    public ReleaseCycles(Collection<ReleaseCycle> entities) {
        if(entities instanceof List) {
            this.entities = (List<ReleaseCycle>)entities;
        } else {
            this.entities = new ArrayList<ReleaseCycle>(entities);
        }
    }

    public List<ReleaseCycle> entities() {
        return this.entities;
    }

    public void entities(List<ReleaseCycle> entities) {
        this.entities = entities;
    }

    public void addEntity(ReleaseCycle entity) {
        this.entities.add(entity);
    }
}
