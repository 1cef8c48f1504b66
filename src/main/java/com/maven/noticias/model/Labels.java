/*
 * Holds one named setting as a name and value pair; toString joins them with an equals sign, so
 * tipobloqueio with t prints tipobloqueio=t.
 */
package com.maven.noticias.model;

/**
 * A server setting, such as tipobloqueio or PermiteBusca.
 */
public class Labels {
    private String name;
    private String value;

    public Labels(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
