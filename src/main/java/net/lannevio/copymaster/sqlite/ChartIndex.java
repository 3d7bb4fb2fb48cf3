/*
 * A serializable chart indicator entry: a name and a params string, keyed by a boxed Long id that
 * stays null until one is set.
 */
package net.lannevio.copymaster.sqlite;

import java.io.Serializable;

public class ChartIndex implements Serializable {
    /**
     * A fixed serialVersionUID means Java serialization does not derive one from the class shape,
     * so adding a field does not by itself reject stored objects.
     */
    static final long serialVersionUID = 42L;

    private Long id;
    private String name;
    private String params;

    public ChartIndex() {
    }

    public ChartIndex(Long id, String name, String params) {
        this.id = id;
        this.name = name;
        this.params = params;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
