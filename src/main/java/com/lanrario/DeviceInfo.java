package com.lanrario;

/**
 * Accessors for an entry's tag, snippet and contact fields.
 */
public interface DeviceInfo
{
    public Object getTag();

    @Override
    public boolean equals(Object another);

    public String getSnippet();

    public String getPhone();

    public String getAddress();

    public String getCity();

    public String getEmail();

    public String getWebsite();

}
