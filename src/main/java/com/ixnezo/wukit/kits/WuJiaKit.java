/*
 * Acts as one entry point that forwards per-device calls for timers, electricity statistics,
 * learned remote keys, lights and smart plugs to the matching device object. Each public device
 * method passes its id to a private resolver. The resolver asks KitUserManager for the device,
 * checks that it implements the needed type, and reports 0, -5 (no such device) or -2 (wrong type)
 * through an IntParam. On success the device's own result is returned; otherwise int methods
 * return that code and info getters return null. The two colour conversions skip device lookup and
 * call the native library directly.
 */
package com.ixnezo.wukit.kits;

import com.ixnezo.clib.CLib;
import com.ixnezo.wukit.clibinterface.ClibAirconNcKeyInfo;
import com.ixnezo.wukit.clibinterface.ClibBaseTimer;
import com.ixnezo.wukit.clibinterface.ClibElecInfo;
import com.ixnezo.wukit.clibinterface.ClibEplugInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeInfo;
import com.ixnezo.wukit.clibinterface.ClibLedeStat;
import com.ixnezo.wukit.clibinterface.ClibLedeTimer;
import com.ixnezo.wukit.clibinterface.ClibTimerInfo;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.devapi.DevElecApi;
import com.ixnezo.wukit.devapi.DevTimerApi;
import com.ixnezo.wukit.support_devs.lede.KitLedeApi;
import com.ixnezo.wukit.support_devs.lede.LedeDev;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.support_devs.wukong.KitNcAirplugApi;
import com.ixnezo.wukit.support_devs.wukong.NcAirplugApi;
import com.ixnezo.wukit.support_devs.wuneng.EplugDev;
import com.ixnezo.wukit.support_devs.wuneng.KitEplugApi;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public class WuJiaKit extends AirplugKit implements KitNcAirplugApi, KitLedeApi, KitEplugApi{

    /**
     * Holds the single shared kit; it is built lazily by getInstance_2 and reused afterwards.
     */
    private static WuJiaKit instance = null;

    /**
     * Returns the same object as getInstance_2, typed as the base AirplugKit for callers that only
     * need that view.
     */
    public static AirplugKit getInstance(){
        return getInstance_2();
    }

    /**
     * Builds the kit on the first call and hands back that same object on every later call.
     */
    static public WuJiaKit getInstance_2() {
        if (WuJiaKit.instance == null) {
            WuJiaKit.instance = new WuJiaKit();
        }
        return WuJiaKit.instance;
    }

    /**
     * Private so that instances come only through getInstance_2.
     */
    private WuJiaKit(){

    }

    /**
     * Resolves devId to a device implementing NcAirplugApi. ret is first reset to 0, then set to
     * -5 when the manager has no device for the id, or to -2 when the device exists but lacks that
     * interface; null is returned in both failure cases. The resolvers below repeat this pattern
     * for their own types.
     */
    private NcAirplugApi getNcAirplugDev(int devId, IntParam ret){
        ret.setValue(0);
        NcAirplugApi airplug = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof NcAirplugApi)){
            ret.setValue(-2);
        }else {
            airplug = (NcAirplugApi)dev;
        }
        return airplug;
    }

    /**
     * Same lookup as getNcAirplugDev but requires a LedeDev; for example, an id whose device is
     * not a LedeDev yields null with ret set to -2.
     */
    private LedeDev getLedeDev(int devId, IntParam ret){
        ret.setValue(0);
        LedeDev ledeDev = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof LedeDev)){
            ret.setValue(-2);
        }else {
            ledeDev = (LedeDev)dev;
        }
        return ledeDev;
    }

    /**
     * Matches any device implementing DevTimerApi, so timer calls reach every device type that
     * offers that interface, whatever its concrete class.
     */
    private DevTimerApi getTimerObj(int devId, IntParam ret){
        ret.setValue(0);
        DevTimerApi sub_obj = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof DevTimerApi)){
            ret.setValue(-2);
        }else {
            sub_obj = (DevTimerApi)dev;
        }
        return sub_obj;
    }

    /**
     * Matches any device implementing DevElecApi, so the electricity methods work for every device
     * type that offers that interface.
     */
    private DevElecApi getElecObj(int devId, IntParam ret){
        ret.setValue(0);
        DevElecApi sub_obj = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof DevElecApi)){
            ret.setValue(-2);
        }else {
            sub_obj = (DevElecApi)dev;
        }
        return sub_obj;
    }

    /**
     * Requires an EplugDev; any other device under this id gives -2 and null.
     */
    private EplugDev getEplugDev(int devId, IntParam ret){
        ret.setValue(0);
        EplugDev epDev = null;
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devId);
        if(null == dev){
            ret.setValue(-5);
        }else if(!(dev instanceof EplugDev)){
            ret.setValue(-2);
        }else {
            epDev = (EplugDev)dev;
        }
        return epDev;
    }

    /**
     * Returns null both when the id is unknown and when the device has no timers. The resolver's
     * code is discarded here, so callers cannot tell these two cases apart.
     */
    @Override
    public ClibTimerInfo timerGetInfo(int devId) {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        if(null != subObj){
            return subObj.timerGetInfo();
        }else{
            return null;
        }
    }

    @Override
    public int timerSet(int devId, ClibBaseTimer timerSet) {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        if(null != subObj){
            return subObj.timerSet(timerSet);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int timerDelete(int devId, byte id) {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        if(null != subObj){
            return subObj.timerDelete(id);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int timerRefresh(int devId) {
        IntParam ret = IntParam.valueOf(0);
        DevTimerApi subObj = getTimerObj(devId, ret);
        if(null != subObj){
            return subObj.timerRefresh();
        }else{
            return ret.getValue();
        }
    }

    @Override
    public ClibElecInfo elecGetInfo(int devId) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecGetInfo();
        }else{
            return null;
        }
    }

    @Override
    public int elecSetPeakTime(int devId, short startTime, short endTime) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecSetPeakTime( startTime, endTime);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int elecSetValleyTime(int devId, short startTime, short endTime) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecSetValleyTime(startTime, endTime);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int elecSetPeakPrice(int devId, int elecPrice) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecSetPeakPrice(elecPrice);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int elecSetValleyPrice(int devId, int elecPrice) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecSetValleyPrice(elecPrice);
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int elecRefresh(int devId) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecRefresh();
        }else{
            return ret.getValue();
        }
    }

    @Override
    public int elecClear(int devId) {
        IntParam ret = IntParam.valueOf(0);
        DevElecApi elecApi = getElecObj(devId, ret);
        if(null != elecApi){
            return elecApi.elecClear();
        }else{
            return ret.getValue();
        }
    }

    @Override
    public ClibAirconNcKeyInfo ncGetInof(int devId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncGetInfo();
        }
        return null;
    }

    @Override
    public int acSetPanelType(int devId, byte panelType) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug){
            return  airplug.ncSetPanelType(panelType);
        }
        return ret.getValue();
    }

    @Override
    public int acRefreshKeyInfo(int devId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncRefreshKeyInfo();
        }
        return ret.getValue();
    }

    @Override
    public int acSetKeyName(int devId, byte keyId, String keyName) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncSetKeyName(keyId, keyName);
        }
        return ret.getValue();
    }

    @Override
    public int acDelKey(int devId, byte keyId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncDelKey(keyId );
        }
        return ret.getValue();
    }

    @Override
    public int acStartLearnKey(int devId, byte keyId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncStartLearnKey(keyId);
        }
        return ret.getValue();
    }

    @Override
    public int acStopLearnKey(int devId, byte keyId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncStopLearnKey(keyId);
        }
        return ret.getValue();
    }

    @Override
    public int acCtrlKey(int devId, byte keyId) {
        IntParam ret = IntParam.valueOf(0);
        NcAirplugApi airplug = getNcAirplugDev(devId, ret);
        if(null != airplug) {
            return airplug.ncCtrlKey(keyId);
        }
        return ret.getValue();

    }

    /**
     * Gives null when lede_id does not resolve to a LedeDev, hiding whether the id was missing or
     * of another type.
     */
    public ClibLedeInfo ledeGetInfo(int lede_id) {
        IntParam ret = IntParam.valueOf(0);
        LedeDev ledeDev = getLedeDev(lede_id, ret);
        if(null != ledeDev) {
            return ledeDev.ledeGetInfo();
        }
        return null;
    }

    /**
     * Returns the light's own result for the new state, or -5 or -2 from the lookup.
     */
    public int ledeSetStat(int lede_id, ClibLedeStat newStat) {
        IntParam ret = IntParam.valueOf(0);
        LedeDev ledeDev = getLedeDev(lede_id, ret);
        if(null != ledeDev){
            return ledeDev.ledeSetStat(newStat);
        }
        return ret.getValue();
    }

    public int ledeSetTimer(int lede_id, ClibLedeTimer newTimer) {
        IntParam ret = IntParam.valueOf(0);
        LedeDev ledeDev = getLedeDev(lede_id, ret);
        if(null != ledeDev){
            return ledeDev.ledeSetTimer(newTimer);
        }
        return ret.getValue();
    }

    /**
     * Unlike timerDelete, the timer id here is an int and is passed unchanged to ledeDelTimer.
     */
    public int ledeDelTimer(int lede_id, int timerId) {
        IntParam ret = IntParam.valueOf(0);
        LedeDev ledeDev = getLedeDev(lede_id, ret);
        if(null != ledeDev){
            return ledeDev.ledeDelTimer(timerId);
        }
        return ret.getValue();
    }

    /**
     * Needs no device: the HSL values go straight to the native converter, and its result is
     * passed through KitRs.clibRsMap before being returned.
     */
    public int ledeHsl2Rgb(float h, float s, float l) {
        return KitRs.clibRsMap(CLib.ClColorHSL2RGB(h, s, l));
    }

    /**
     * The caller's hsl array is handed to the native call together with r, g and b; the returned
     * int is again mapped by KitRs.clibRsMap.
     */
    public int ledeRgb2Hsl(int r, int g, int b, int[] hsl) {
        return KitRs.clibRsMap(CLib.ClColorRGB2HSL(r, g, b,hsl));
    }

    /**
     * Returns null when id does not resolve to an EplugDev.
     */
    public ClibEplugInfo epGetInfo(int id) {
        IntParam ret = IntParam.valueOf(0);
        EplugDev epDev = getEplugDev(id, ret);
        if(null != epDev) {
            return epDev.epGetInfo();
        }
        return null;
    }

    /**
     * open_flag is forwarded unchanged to epSetPower; on lookup failure the -5 or -2 code is
     * returned instead.
     */
    public int epSetPower(int id, boolean open_flag) {
        IntParam ret = IntParam.valueOf(0);
        EplugDev epDev = getEplugDev(id, ret);
        if(null != epDev){
            return epDev.epSetPower(open_flag);
        }
        return ret.getValue();
    }
}
