/*
 * Concrete, memberless subclass that lets the abstract mm_config record be instantiated.
 */
package com.gardano.matemate.transit.model;

import com.gardano.matemate.transit.model.entity.Config;

public final class AppConfig extends Config { }
