/*
 * Wraps one LocalDevice reference behind a getter; the field starts null.
 */
package com.lanrario;

import org.teleal.cling.model.meta.LocalDevice;

public class LocalDeviceHolder {

  private LocalDevice device;

  public LocalDevice getDevice() {
	  return device;
  }
  
}
