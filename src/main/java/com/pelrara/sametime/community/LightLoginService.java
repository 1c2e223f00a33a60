package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 * The login service of light clients.
 */
public interface LightLoginService extends STCompApi {
}
