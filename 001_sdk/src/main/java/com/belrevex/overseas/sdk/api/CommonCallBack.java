/*
 * Abstract callback returning E; getData yields null and setData does nothing unless overridden.
 */
package com.belrevex.overseas.sdk.api;

public abstract class CommonCallBack<T,E,G> {
    public abstract E callBack(boolean isSuccess,T result);
    public G getData(){
        return null;
    }
    public void setData(G data){

    }
}
