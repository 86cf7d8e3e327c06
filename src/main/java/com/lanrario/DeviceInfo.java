package com.lanrario;

/**
 * A renderer device (UPnP, Chromecast or AirPlay): its tag (the wrapped device or route), id,
 * name, type, manufacturer and model.
 */
public interface DeviceInfo
{
    public Object getTag();

    @Override
    public boolean equals(Object another);

    public String getId();

    public String getDeviceType();

    public String getModelName();

    public String getModelNumber();

    public String getName();

    public String getManufacturer();

}
