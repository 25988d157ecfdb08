/*
 * Maps one ALM XML Entity to a Type attribute and an ordered list of name/value fields through
 * JAXB field access. Subclasses fix the Type for newly built entities, and all typed accessors
 * such as id and name read through field(name), which returns the first matching value or null.
 */
package com.github.dravarex.alm.api.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * One Entity element of ALM's XML: its Type and its Fields, each a Name with a Value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Entity {

    @XmlAttribute(name = "Type")
    private String type;

    @XmlElementWrapper(name = "Fields")
    @XmlElement(name = "Field")
    private List<Field> fields = new ArrayList<Field>();

    protected Entity(String type) {
        this.type = type;
    }

    public String field(String name) {
        for (Field field : fields) {
            if (field.name.equals(name)) {
                return field.value;
            }
        }
        return null;
    }

    /**
     * Overwrites the first field with that name in place, otherwise appends a new one, so this
     * setter never adds a duplicate; duplicates read from XML stay and only the first is changed.
     */
    public void field(String name, String value) {
        for (Field field : fields) {
            if (field.name.equals(name)) {
                field.value = value;
                return;
            }
        }
        Field field = new Field();
        field.name = name;
        field.value = value;
        fields.add(field);
    }

    public String id() {
        return field("id");
    }

    public String name() {
        return field("name");
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class Field {

        @XmlAttribute(name = "Name")
        private String name;

        @XmlElement(name = "Value")
        private String value;
    }
}
