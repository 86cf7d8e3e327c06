package com.lanrario;

/**
 * Base of the JSON models read with Gson.
 */
public class BaseResponse {
}
