/*
 * Generic callback that delivers either a result of type K or a failure exception.
 */
package com.evnevo.location;

public interface BasicCallBack<K>  {
    void recivedData(K data);
    void onFail(Exception ex);
}
