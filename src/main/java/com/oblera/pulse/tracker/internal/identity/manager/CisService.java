package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;

import unnamed.ee5;
import unnamed.h90;
import unnamed.o78;
import unnamed.pv2;
import unnamed.qh0;

interface CisService {
    /**
     * Every call carries the literal "Origin: null" value. The target URL is an argument of each
     * call, not fixed in the interface.
     */
    @ee5
    @pv2("Origin: null")
    qh0<Identity> identify(@o78 String url, @h90 Identity request);
}
