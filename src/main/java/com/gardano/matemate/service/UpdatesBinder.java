/*
 * Binder returned by UpdatesService.onBind; it holds a reference to that service.
 */
package com.gardano.matemate.service;

import android.os.Binder;

public final class UpdatesBinder extends Binder {
    private UpdatesService service;
    public UpdatesBinder(UpdatesService service) {
        this.service = service;
    }
}
