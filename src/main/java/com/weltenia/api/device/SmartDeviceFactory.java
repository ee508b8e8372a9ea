/*
 * Turns a numeric device-type code, or its hex-string form, into a new device object of the
 * matching class. Several codes share one class. HeatDevice is then given a heat subtype, and
 * MultiSmartDevice is told its exact code, because one class serves four host codes. The string
 * overload parses the hex text and hands the number to the integer overload. An unknown code
 * yields null.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

public class SmartDeviceFactory {

    public static SmartDevice getSmartDeviceInstance(int deviceType,Context context)
    {
    	SmartDevice sdevice = null;
    	// Codes are tested in chain order and the first equal one wins. If two DeviceType entries
    	// ever share a value, the earlier branch hides the later one.
    	if(deviceType==AbstractSmartDevice.DeviceType.HeatType.getType())
    	{
    		// The heat subtype is set right after construction. COMMON, ELEC and WATER are chosen
    		// by code, and six codes map to ELEC.
    		sdevice = new HeatDevice(context);
    		((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.COMMON);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirType.getType()){
    		sdevice = new AirDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HostType.getType()){
    		sdevice = new MultiSmartDevice(context);
    		// MultiSmartDevice is created for HostType, HostEthernetType, HostGprsType and
    		// ColorHostType. Storing the code is the only thing that tells these apart afterwards.
    		sdevice.setDeviceType(deviceType);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HostEthernetType.getType()){
    			sdevice = new MultiSmartDevice(context);
    			sdevice.setDeviceType(deviceType);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HostGprsType.getType()){
    			sdevice = new MultiSmartDevice(context);
    			sdevice.setDeviceType(deviceType);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.PluginType.getType()){
    		// PluginType and PluginTypeStrong both build a PluginDevice with no extra setup, so
    		// the object itself keeps no record of which code created it.
    		sdevice = new PluginDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HeadType.getType()){
    		sdevice = new HeaderDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.PluginTypeStrong.getType()){
    		sdevice = new PluginDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.BoilerType.getType()){
    		sdevice = new BoilerDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.RocType.getType()){
    		sdevice = new RocDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.PowerType.getType()){
    		sdevice = new PowerDistributer(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HeatElecType.getType()){
    		sdevice = new HeatDevice(context);
    		((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.HeatWaterType.getType()){
			sdevice = new HeatDevice(context);
			((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.WATER);
		}else if(deviceType==AbstractSmartDevice.DeviceType.Dispatcher.getType()){
    		sdevice = new DispatcherDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirOsdType.getType()){
    		sdevice = new AirOsdDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirOsdTzType.getType()){
    		sdevice = new AirOsdTzDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirMediaType.getType()){
    		sdevice = new AirMediaDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirKingType.getType()){
    		sdevice = new AirKingDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.LolutBjType.getType()){
    		sdevice = new LolutDemoDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.AirPureType.getType()){
    		sdevice = new AirPureDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.WaterPureType.getType()){
    		sdevice = new WaterPureDevice(context);
    	}else if(deviceType==AbstractSmartDevice.DeviceType.HotWaterType.getType()){
			sdevice = new HotWaterDevice(context); 
		}else if(deviceType==AbstractSmartDevice.DeviceType.ColorHostType.getType()){
			sdevice = new MultiSmartDevice(context);
			sdevice.setDeviceType(deviceType);
		}else if(deviceType==AbstractSmartDevice.DeviceType.ColorVirtualHeatType.getType()){
			 sdevice = new HeatDevice(context); 
			 ((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.WhiteSlaveType.getType()){
			 sdevice = new HeatDevice(context); 
			 ((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.RectSlaveOneType.getType()){
			 sdevice = new HeatDevice(context); 
			 ((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.RectSlaveTwoType.getType()){
			 sdevice = new HeatDevice(context); 
			 ((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.RoundSlaveOneType.getType()){
			 sdevice = new HeatDevice(context); 
			 ((HeatDevice)sdevice).setHeatType(HeatDevice.HeatType.ELEC);
		}else if(deviceType==AbstractSmartDevice.DeviceType.PlugType.getType()){
    		sdevice = new PlugDevice(context);
		}else if(deviceType==AbstractSmartDevice.DeviceType.NewWindType.getType()){
    		sdevice = new NewWindDevice(context);
    	}
    	
    	// Still null when no branch matched, so callers must check for null before using the
    	// result.
    	return sdevice;
    }
    
	public static SmartDevice getSmartDeviceInstance(String deviceType ,Context context)
	{
		// The code is given as hex text, so "0A" becomes 10 before the integer lookup runs.
		int type = (int)HexHelper.HexConverDec(deviceType);
		Log4j.i("devicetype="+deviceType);
		Log4j.i("type="+type);

		return getSmartDeviceInstance(type, context);
	}
}
