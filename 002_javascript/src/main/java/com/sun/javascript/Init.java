package com.sun.javascript;

/**
 * What makes a host object: init() declares its properties and hooks when the
 * object is made, destroy() lets go of what it holds when the page goes.
 */
public interface Init {
    void init(ObjectType obj);

    void destroy(ObjectType obj);
}
