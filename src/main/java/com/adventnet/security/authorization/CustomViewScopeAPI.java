package com.adventnet.security.authorization;

/**
 * An administration API that a deployment names in place of the default one.
 */
public interface CustomViewScopeAPI extends AuthorizationAdmin {
}
