/*
 * JAXB root for an "Entities" XML element whose child elements map to Release, bound by field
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
public class Releases {

    @XmlElementRef(name = "Entity", type = Release.class)
    private List<Release> entities;

    public Releases() {
        this(new ArrayList<Release>());
    }

    /**
     * A List argument is stored by reference, so it is not copied, while other collections are
     * copied into an ArrayList. The no-argument constructor, used by JAXB, starts empty.
     */
    public Releases(Collection<Release> entities) {
        if (entities instanceof List) {
            this.entities = (List<Release>) entities;
        } else {
            this.entities = new ArrayList<Release>(entities);
        }
    }

    public List<Release> entities() {
        return this.entities;
    }

    public void entities(List<Release> entities) {
        this.entities = entities;
    }

    public void addEntity(Release entity) {
        this.entities.add(entity);
    }

}
