package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.Tools.Threading.MapIOThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Included function:<br />
 *
 * <ol>
 * <li>Data Access Auto Data Lang lock & CF</li>
 * <li>Event CallBack</li>
 * </ol>
 *
 *
 */
public abstract class _AbstractKeyTaker<D,I> implements _InterfaceFreeableData {
    protected _AbstractResourceTaker rt = null;

    protected boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;

    /**
     * When true, callbacks for cached data run on a new thread; when false, they run on the
     * caller's thread before getData returns.
     */
    private boolean bnCallBackWithNewThreadIfExist=true;//asynTask

    protected Map<I, Boolean> isSetDataCreationTime = new HashMap<I, Boolean>();
    protected Map<I, Boolean> isSetDataLang = new HashMap<I, Boolean>();
    /**
     * True while a load for the key is running, so further requests for the key join it instead of
     * starting another.
     */
    protected Map<I, Boolean> bnCalling = new HashMap<I, Boolean>();
    protected Map<I, Thread> runningThread = new HashMap<I,Thread>();
    protected Map<I, ArrayList<BasicCallBack<D>>> vtCallBack = new HashMap<I, ArrayList<BasicCallBack<D>>>();
    /**
     * WeakHashMap holds its keys weakly, not its values; the HashMaps above keep a strong
     * reference to every key they have seen.
     */
    protected Map<I, String> dataLang = new WeakHashMap<I,String>();
    private Map <I, D> data = new WeakHashMap<I, D>();//WeakHashMap
    protected Map<I,Calendar> gcDataCreationTime = new WeakHashMap<I,Calendar>();

    protected _AbstractKeyTaker( _AbstractResourceTaker rt ) {
        this.rt = rt;
    }


    /**
     * When system call freeMemory, the resource in Map will auto gc and free memory
     */
    @Override
    public void freeMemory() {
    }

    /**
     * Get All get-able data Key
     * @return Set<I> of Key
     */
    protected Set<I> getKeySet(){
        return data.keySet();
    }


    /*
     * Data getter and setter
     */
    /**
     * Get data of the key from Map
     * @return current Data of the key
     */
    public D getCurrentData(I objKey) {
        // A NullPointerException from the lookup is treated as no data.
        Object obj =null;
        try{
            obj=data.get(objKey);
        }catch(NullPointerException e){
        }
        return (D)obj;
    }
    protected void setCurrentData(I objKey, D data) {
        this.data.put(objKey, data);
    }

    /*
     * Data Creation Time getter and setter
     */
    public Calendar getDataCreationTime(I objKey) {
        return gcDataCreationTime.get(objKey);
    }
    /**
     * Setting the flag stops loadData from replacing this time with the current time after
     * loadingData returns.
     */
    protected void setDataCreationTime(I objKey, Calendar gcDataCreationTime) {
        isSetDataCreationTime.put(objKey,true);
        this.gcDataCreationTime.put(objKey, gcDataCreationTime);
    }

    /*
     * Data Language getter and setter
     */
    public String getDataLang(I objKey) {
        return dataLang.get(objKey);
    }
    /**
     * Setting the flag stops loadData from replacing this language with the caller's language
     * after loadingData returns.
     */
    protected void setDataLang(I objKey, String strDataLang) {
        isSetDataLang.put(objKey, true);
        this.dataLang.put(objKey,strDataLang);
    }


    /**
     * Getter and Setter for the property <tt>bnCallBackWithNewThreadIfExist</tt>.
     * @return Returns the bnCallBackWithNewThreadIfExist.
     */
    protected boolean getCallBackWithNewThreadIfExist() {
        return bnCallBackWithNewThreadIfExist;
    }

    /**
     * @param bnCallBackWithNewThreadIfExist
     */
    protected void setCallBackWithNewThreadIfExist(boolean bnCallBackWithNewThreadIfExist) {
        this.bnCallBackWithNewThreadIfExist = bnCallBackWithNewThreadIfExist;
    }


    /**
     * Check language and cache language match
     * @param strDataLang
     * @return true if language matched
     */
    protected boolean isLanguageMatched( String strDataLang ) {
        return ( strDataLang != null && rt.getCurrentLang().equals( strDataLang ) );
    }

    /**
     * on process Error event, this method always run in non-UI thread
     */
    protected void onError( I objKey, Exception e ) {

    }

    protected void loadData(final I objKey, BasicCallBack<D> cb ) {
        final ArrayList<BasicCallBack<D>> vtCallBack2;
        // The list is created under the map's lock, so concurrent first calls for a key share one
        // list. That list then guards bnCalling and runningThread for the key.
        synchronized( vtCallBack ) {
            if ( vtCallBack.get( objKey ) == null ) {
                vtCallBack.put(objKey, new ArrayList<BasicCallBack<D>>() );
            }
            vtCallBack2 = vtCallBack.get( objKey );
        }

        synchronized( vtCallBack2 ) {// from Object to NetworkThread ,synchronize the vt with locl Thread-object
            // A joining callback gets the result of the running load, even if the current language
            // has changed since that load started.
            if ( bnCalling.get(objKey) != null && bnCalling.get(objKey) ) {// calling
                vtCallBack2.add( cb );
                return; // callback will be called when the running thread finished
            }else{
                bnCalling.put(objKey, true); // block call
                vtCallBack2.add( cb );

                final String strLang = rt.getCurrentLang();//read the language outside the new thread, so it is the caller's state

                final Map mpIn = new HashMap();
                //background loading thread
                runningThread.put(objKey, new MapIOThread(mpIn) {
                    @Override
                    public Map kickOff( Map mpIn ) {
                        // load data.
                        try {
                            // Cleared so that only values set during this loadingData call count.
                            isSetDataLang.put(objKey, false);
                            isSetDataCreationTime.put(objKey, false);

                            final D newData = loadingData(strLang, objKey);

                            //Fill in language and creation time unless loadingData has set them
                            if ( isSetDataLang.get(objKey) == null || !isSetDataLang.get(objKey) ) {
                                setDataLang( objKey, strLang );
                            }
                            if ( isSetDataCreationTime.get(objKey) == null || !isSetDataCreationTime.get(objKey)) {
                                setDataCreationTime( objKey, Calendar.getInstance() );
                            }
                            // Stored before the callbacks run, so getCurrentData inside a callback
                            // returns the new data.
                            setCurrentData(objKey, newData);
                            processCompleted(objKey, newData);
                        } catch ( Exception e ) {
                            if ( ISDEBUG ) { Log.e( this.getClass().getName(), "loadData fail", e ); }
                            // On failure the key's cached data stays as it was. rt records the
                            // error first, then onError runs, then each callback's onFail.
                            rt.setLastError(e);
                            onError(objKey, e);
                            processFail(objKey, e);
                        } finally {
                            synchronized( vtCallBack2 ) {
                                // A callback may start a new load for this key after
                                // processCompleted or processFail has cleared the flag. This
                                // identity check leaves that newer thread's flag and entry intact.
                                if ( runningThread.get(objKey) == this ) {
                                    bnCalling.put(objKey, false);  //unblock here.
                                    runningThread.remove(objKey);
                                }
                            }
                        }
                        return mpIn;
                    }
                });
                // Example name: "KeyTakerThread-" + prefix, plus "-" + strLang when a language is
                // required. A failure while naming does not stop the load.
                try {//name just for debug
                    runningThread.get(objKey).setName( "KeyTakerThread-"+getDataKeyPrefix(objKey)+( isRequiredLang() ? "-"+strLang : "" ) );
                }catch ( Exception e ) {}

                // The thread is registered in runningThread before start, so the identity check in
                // its finally block finds it. It cannot dispatch callbacks until this lock is
                // released.
                runningThread.get(objKey).start();
            }
        }
    }
    /**
     * Requires the key's list created by loadData. The list is copied and cleared first, so
     * callbacks added during dispatch, for example by a reentrant getData, belong to the new load.
     * An exception from one callback is logged and the rest still run.
     */
    protected void processFail(I objKey, final Exception e){
        final I objKey2=objKey;
        ArrayList<BasicCallBack<D>> vtCallBack2 = vtCallBack.get( objKey2 );
        synchronized( vtCallBack2 ) {
            bnCalling.put(objKey2, false);
            ArrayList<BasicCallBack<D>> vtCallBackCopy = new ArrayList<BasicCallBack<D>>( vtCallBack2 );
            vtCallBack2.clear();
            for ( final BasicCallBack<D> i : vtCallBackCopy ) {
                try{
                    if(i instanceof KeyCallBack){
                        ((KeyCallBack) i).onFail(objKey2, e);
                    }
                    i.onFail(e);
                }catch ( Exception ex ) {
                    if ( ISDEBUG ) { Log.d(this.getClass().getName(), "processFail: failed on calling CallBack", ex); }
                }
            }
        }
    }

    /**
     * Dispatches the same way as processFail; a KeyCallBack gets both the keyed and the plain
     * method.
     */
    protected void processCompleted(final I objKey, final D data){
        final I objKey2=objKey;

        ArrayList<BasicCallBack<D>> vtCallBack2 = vtCallBack.get( objKey2 );

        synchronized( vtCallBack2 ) {
            bnCalling.put(objKey2, false); //free block
            ArrayList<BasicCallBack<D>> vtCallBackCopy = new ArrayList<BasicCallBack<D>>( vtCallBack2 );
            vtCallBack2.clear();
            for ( final BasicCallBack<D> i : vtCallBackCopy ) {
                try{
                    if(i instanceof KeyCallBack){
                        ((KeyCallBack) i).recivedData(objKey2, data);
                    }
                    i.recivedData(data);
                }catch ( Exception ex ) {
                    if ( ISDEBUG ) { Log.d(this.getClass().getName(), "processCompleted: failed on calling CallBack", ex); }
                }
            }
        }
    }

    /**
     * method for calling Custom CallBack method
     */
    protected interface CustomCallBackListener<I>{
        public void raiseCustomCallBackMethod(I objKey, BasicCallBack l);
    }
    /**
     *
     * @param listener
     */
    protected synchronized void processCustomCallBackMethod(I objKey, CustomCallBackListener listener) {
        ArrayList<BasicCallBack<D>> vtCallBack2 = vtCallBack.get( objKey );
        synchronized( vtCallBack2 ) {
            for ( final BasicCallBack<D> i : vtCallBack2 ) {
                try {
                    listener.raiseCustomCallBackMethod(objKey, i);
                }catch ( Exception e ) {
                    if ( ISDEBUG ) { Log.d( this.getClass().getName(), "processCustomCallBackMethod: failed on calling CallBack: "+listener, e ); }
                }
            }
        }
    }
    /**
     * getData for I key get
     * @param objKey
     * @param cb
     * @return    true if actually going to reading data and x false if returned data from cache
     */
    public boolean getData( I objKey, final BasicCallBack<D> cb ) {
        boolean result=false;
        // The cache is used only if data is present, not expired or without a creation time, and,
        // when a language is required, its language is unknown or matches. Returns false in that
        // case.
        if ( getCurrentData( objKey ) != null && ( gcDataCreationTime.get(objKey) == null || !isExpired( gcDataCreationTime.get(objKey) ) ) && ( !isRequiredLang() || dataLang.get(objKey) == null || isLanguageMatched( dataLang.get(objKey)) ) ) {
            // cached data: the callback runs in a new thread per call, unless switched off by setCallBackWithNewThreadIfExist
            if ( ISDEBUG ) { Log.d( this.getClass().getName(), "getData called, using cache" ); }

            // The callback reads the map again when it runs, rather than using the value checked
            // above.
            Thread tempThread = new MapIOThread( new HashMap() ) {
                @Override
                public Map kickOff( Map mpIn ) {
                    try {
                        cb.recivedData( getCurrentData(objKey) );
                    }catch ( Exception ex ) {
                        if ( ISDEBUG ) { Log.d( this.getClass().getName(),"getData: ExistData: failed on calling CallBack", ex ); }
                    }
                    return mpIn;
                }
            };
            if ( getCallBackWithNewThreadIfExist() ) {//set true
                tempThread.start();
            }else{
                // Thread.run() executes on the calling thread without starting a new one.
                tempThread.run();
            }
            result=false;

        }else{
            if ( ISDEBUG ) { Log.d( this.getClass().getName(), "getData called, start loading data" ); }
            loadData( objKey,cb );
            result=true;
        }
        return result;
    }
    /**
     * method to force reloading data
     */
    public void getDataForce( I objKey, final BasicCallBack<D> cb ) {
        if ( ISDEBUG ) { Log.d( this.getClass().getName(), "getDataForce called, start loading data" ); }

        // Skips the cache check, but still joins a load that is already running for the key.
        loadData( objKey, cb );
    }
    /**
     * get Data only when loaded
     */
    public D getRunningData( I objKey ) {

        // Throws when the key was never loaded or its entry has been dropped from the weak map.
        if ( getCurrentData( objKey ) != null ) {
            return getCurrentData( objKey );
        }else{
            throw new IllegalStateException("Data do not init yet, you must getData once with Activity");

        }


    }


    /**
     * @return true if is requited specific language
     */
    protected abstract boolean isRequiredLang();
    /**
     * Data expired checker
     * @param gcDataCreationTime data creation time calender
     * @return true if Data is expired
     */
    protected abstract boolean isExpired( Calendar gcDataCreationTime );
    /**
     * Data loading method, runs in the loading thread
     * @param strLang data lang
     * @param objKey key of data
     * @return D of Data
     */
    protected abstract D loadingData(String strLang, I objKey) throws Exception ;

    protected abstract String getDataKeyPrefix( I objKey ) ;

    /**
     * The plain methods are empty because processCompleted and processFail call both the keyed and
     * the plain method. Subclasses implement the keyed ones.
     */
    public static abstract class KeyCallBack <D,I> implements BasicCallBack<D>{
        @Override
        public void recivedData(D d) {
        }
        @Override
        public void onFail(Exception e) {
        }
        public abstract void recivedData(I objKey, D d);
        public abstract void onFail(I objKey, Exception e);
    }
}
