/*
 * Drives one pulse oximeter device on top of GGBLEPulseOximeter. readDeviceInfo queues six
 * device-information characteristics for reading. subscribeToLiveData enables notifications on the
 * spot-check and continuous measurement characteristics. On each successful continuous update,
 * onCharacteristicUpdate parses the bytes into the inherited measurementInfo object and passes it
 * to dataCallback. Each method reports a GGResultType. readDeviceInfo and subscribeToLiveData log
 * any exception and return GG_EXCEPTION_ENCOUNTERED.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

class GGPulseOximeter003 extends GGBLEPulseOximeter implements Serializable {

	public GGPulseOximeter003(GGDeviceInfo devInfo) {
		super(devInfo);
	}

	@Override
	public GGResultType readDeviceInfo(){
		// With no peripheral it returns GG_FAIL before workflow is changed.
		if(peripheral == null) {
			return GGResultType.GG_FAIL;
		}
		try{
			workflow = GGWorkflow.GG_WORKFLOW_SCAN_DEVICE;
			ArrayList<UUID> characterstic = new ArrayList<UUID>();
			characterstic.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
			characterstic.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
			characterstic.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
			characterstic.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
			characterstic.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
			characterstic.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);
			// Names the last characteristic queued, the manufacturer name.
			deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;
			return readDeviceInfoInternal(characterstic);
		}
		catch(Exception ex){
			Logger.e("Exception", ex.getMessage());
			return GGResultType.GG_EXCEPTION_ENCOUNTERED;
		}
	}

	@Override
	public GGResultType subscribeToLiveData() {
		try {
			// With no peripheral nothing is subscribed, and GG_FAIL is returned.
			if (peripheral != null) {
				peripheral.setNotify(
						GGUUIDManager.PULSE_OXIMETER_SERVICE_UUID,
						GGUUIDManager.PLX_SPOT_CHECK_MEASUREMENT_CHARACTERISTIC_UUID,
						true);
				peripheral.setNotify(
						GGUUIDManager.PULSE_OXIMETER_SERVICE_UUID,
						GGUUIDManager.PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID,
						true);
			}
			return (peripheral != null) ? GGResultType.GG_OK : GGResultType.GG_FAIL;
		}
		catch(Exception ex){
			Logger.e("Exception", ex.getMessage());
			return GGResultType.GG_EXCEPTION_ENCOUNTERED;
		}
	}

	@Override
	public GGResultType onCharacteristicUpdate(
			BluetoothPeripheral peripheral,
			byte[] value,
			BluetoothGattCharacteristic characteristic,
			GattStatus status) {

		// A failed GATT status is rejected before the characteristic is examined.
		if (status != GattStatus.SUCCESS) {
			return GGResultType.GG_FAIL;
		}
		//Parse into pulse oximeter measurement and inform sink
		if (characteristic.getUuid().equals(
				GGUUIDManager.PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID)) {
			// The return value of parseData is ignored, and one measurementInfo instance is reused
			// for every update, so each later notification overwrites it in place.
			measurementInfo.parseData(value);
			// Without a callback, the data is still parsed into measurementInfo but not delivered;
			// updates from other characteristics, spot check included, fall through to GG_OK.
			if (dataCallback != null) {
				dataCallback.onReceiveLiveMeasurement(
						GGResultType.GG_OK, this, measurementInfo);
			}
		}
		return GGResultType.GG_OK;
	}
}
