/*
 * Carries bytes to and from a Bluetooth LE device over one GATT service. open() starts a
 * connection and blocks on objOpenResultWait for up to five seconds while the callbacks run
 * connect, MTU request, service discovery and notification setup. open() reports success only when
 * discovery found both the notify and write characteristics and stored the GATT in mGatt. Notified
 * values are appended to a shared 4 KB ByteBuffer that read() drains, while write() clears that
 * buffer before sending, so a later read() sees only data that arrived after the write.
 */
package com.evtator.plsy.reader.sdk.transfer.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

public class BleTransfer 
{
	private static final String TAG = BleTransfer.class.getSimpleName();

	private BluetoothManager mBleManager;
	private BluetoothAdapter mBtAdapter;
	private Context mContext;
	private BluetoothGatt mGatt;
	
	private Handler mHandler;
	
	private static final UUID RNT_UUID_SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	private static final UUID RNT_UUID_NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	private static final UUID RNT_UUID_WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	private static final UUID UUID_CLIENT_CHARACTERISTIC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGattCharacteristic mCharacteristicWrite;
	private BluetoothGattCharacteristic mCharacteristicNotify;
	
	/**
	 * open() and write() return these negative codes; a timed-out or incomplete open() also
	 * reports ERR_WRITE_FAILED.
	 */
	protected static final int ERR_NO_CONNECTION = -1;
	protected static final int ERR_WRITE_FAILED = -2;
	protected static final int ERR_READ_FAILED = -3;
	
	/**
	 * Turns the adapter on if it exists and is off; enable() only starts that, so the adapter may
	 * still be off when open() runs.
	 */
	public BleTransfer(Context ctx)
	{
		mBleManager = (BluetoothManager)ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = mBleManager.getAdapter();
		if (null != mBtAdapter) 
		{
			if( !mBtAdapter.isEnabled() )
			{
				mBtAdapter.enable();
			}
		}
		mContext = ctx;
	}
	
	/**
	 * Optional: when set, GATT cleanup after a disconnect is posted to this handler instead of
	 * running on the callback thread.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	// Calls the hidden BluetoothGatt.refresh() to clear the cached services
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		if(gatt!=null) {
			try {
				Method refresh = gatt.getClass().getMethod("refresh");
				if(refresh != null) {
					return (Boolean) refresh.invoke(gatt);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private BluetoothGattCallback mBtGattCallback = new BluetoothGattCallback() 
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) 
		{			
			super.onConnectionStateChange(gatt, status, newState);
						
			// A successful connect continues the chain by asking for a 200-byte MTU; onMtuChanged
			// then starts discovery, so open() keeps waiting here.
			if (BluetoothProfile.STATE_CONNECTED == newState && BluetoothGatt.GATT_SUCCESS == status) 
			{
				gatt.requestMtu(200);
			}
			else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				// On disconnect the cache is refreshed and the GATT closed, then open() is woken
				// so a failed connect returns without waiting out the timeout.
				final BluetoothGatt bluetoothGatt = gatt;

				if(mHandler != null){
					Log.i(TAG,"- handler post msg ");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshDeviceCache(bluetoothGatt);
							if(bluetoothGatt != null) {
								bluetoothGatt.close();
							}
						}
					});
				}
				else{
					refreshDeviceCache(gatt);
					if(gatt != null) {
						gatt.close();
					}
				}
				synchronized(objOpenResultWait){
					objOpenResultWait.notify();
				}
			}
			else 
			{
				// Other state changes, such as a connect reported with an error status, also wake
				// open(), which then fails because mGatt is still null.
				synchronized(objOpenResultWait){
					objOpenResultWait.notify();
				}
			}			
		}
		
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			Log.i(TAG,"- onMtuChanged " + status + " " + mtu);
			
			if(BluetoothGatt.GATT_SUCCESS == status) {
				// The ATT header takes 3 bytes of each packet, so a granted MTU of 200 allows 197
				// data bytes per write; on failure the previous size stays.
				iMaxWriteSize = mtu - 3;
			}
			// Discovery runs whether or not the MTU request succeeded.
			gatt.discoverServices();
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) 
		{
			if (BluetoothGatt.GATT_SUCCESS == status) 
			{
				List<BluetoothGattService> services = gatt.getServices();
				for(BluetoothGattService serv : services) {
					// Only the one service UUID is searched; characteristics of other services are
					// ignored.
					if(0 != serv.getUuid().compareTo(RNT_UUID_SERVICE)) {
						continue;
					}
					
					List<BluetoothGattCharacteristic> characteristics = serv.getCharacteristics();
					
					for(BluetoothGattCharacteristic ch : characteristics) {
						if(0 == ch.getUuid().compareTo(RNT_UUID_NOTIFY))
						{
							List<BluetoothGattDescriptor> descriptors = ch.getDescriptors();
							
							if ((descriptors != null) && (descriptors.size() > 0)) 
							{
								for(BluetoothGattDescriptor desc : descriptors) 
								{
									// Writing the enable value to the client configuration descriptor
									// makes the device send notifications.
									if(0 != desc.getUuid().compareTo(UUID_CLIENT_CHARACTERISTIC_DESCRIPTOR)) {
										continue;
									}
									desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									
									gatt.writeDescriptor(desc);
								}
							}
							else 
							{
								BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID_CLIENT_CHARACTERISTIC_DESCRIPTOR);
								
								if (descriptor != null) 
								{
									descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									
									gatt.writeDescriptor(descriptor);
								}
							}
							
							// The notify characteristic is kept only when the local enable
							// succeeds; the descriptor write above tells the device to send the
							// notifications.
							boolean ret = gatt.setCharacteristicNotification(ch, true);
							
							if(ret)
							{
								mCharacteristicNotify = ch;
							}
						}
						else if(0 == ch.getUuid().compareTo(RNT_UUID_WRITE)) 
						{
							mCharacteristicWrite = ch;
							int type = mCharacteristicWrite.getWriteType();
							mCharacteristicWrite.setWriteType(type);
						}
					}
				}

				// open() succeeds only if both characteristics were found; otherwise mGatt stays
				// null.
				boolean cfgSucc = (mCharacteristicNotify != null) && (mCharacteristicWrite != null);
				
				if (cfgSucc) 
				{
					mGatt = gatt;
				}
			}
			
			// Woken even when discovery failed, so open() can return at once.
			synchronized(objOpenResultWait)
			{
				objOpenResultWait.notify();
			}
			
			super.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) 
		{
			// Each notification's bytes are appended to byteBufAck for read().
			byte[] val = characteristic.getValue();
            put(val);
			super.onCharacteristicChanged(gatt, characteristic);
		}
	};
	
	/**
	 * Monitor that open() waits on and the GATT callbacks notify.
	 */
	private Object objOpenResultWait = new Object();

	/**
	 * Bytes per write; 20 is the default 23-byte MTU minus the 3-byte header, and onMtuChanged
	 * raises it.
	 */
	private int iMaxWriteSize = 20;
	
	@SuppressLint("NewApi")
	public int open(BluetoothDevice device) 
	{				
		// Reset per connection so a larger MTU from an earlier link is not reused.
		iMaxWriteSize = 20;
		int ret = -2;
		
		if (null == device) 
		{
			return ERR_NO_CONNECTION;
		}
	
		// A link that dropped without close() leaves the last connection's state behind.
		mGatt = null;
		mCharacteristicWrite = null;
		mCharacteristicNotify = null;
		BluetoothGatt gatt = null;
		// From Android M the LE transport is requested explicitly; older versions use the overload
		// without it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			gatt = device.connectGatt(mContext, false, mBtGattCallback, BluetoothDevice.TRANSPORT_LE);
		}
		else{
			gatt = device.connectGatt(mContext, false, mBtGattCallback);
		}
		
		// Wait until the GATT callbacks report the connection outcome
		synchronized(objOpenResultWait)
		{
			try 
			{
				// Any notify from the callbacks ends the wait early; after 5000 ms the result is
				// judged only by whether mGatt was set.
				objOpenResultWait.wait(5000);
			} 
			catch (InterruptedException e) 
			{				
				e.printStackTrace();
			}
		}
		
		if (mGatt != null) 
		{
			ret = 0;
		}
		else 
		{
			// The pending connection is dropped so its callbacks do not keep running.
			ret = ERR_WRITE_FAILED;
			mCharacteristicWrite = null;
			mCharacteristicNotify = null;
            gatt.disconnect();
		}
		
		return ret;
	}
	
	/**
	 * Stays in write mode between calls so put() can keep appending; read() flips it to drain and
	 * compacts it back.
	 */
	private ByteBuffer byteBufAck = ByteBuffer.allocate(1024 * 4);
	
	private void put(byte[] data) 
	{
		synchronized(byteBufAck)
		{
			byteBufAck.put(data);
		}
	}	
	
	public int read(byte[] buffer, int bufferSize)
	{		
		int copyLen = 0;
		
		synchronized(byteBufAck)
		{
			// flip() exposes what put() has written; compact() at the end returns to write mode
			// with unread bytes moved to the front.
			byteBufAck.flip();
			int remaining = byteBufAck.remaining();
			if(remaining <= 0)
			{
				copyLen = 0;
			}
			else
			{
				// With 30 bytes buffered and bufferSize 16, this returns 16 and leaves 14.
				copyLen = remaining > bufferSize ? bufferSize : remaining;
				byteBufAck.get(buffer, 0, copyLen);
			}		
			byteBufAck.compact();
		}		
		
		return copyLen;
	}

	public int write(byte[] data, int dataSize) 
	{		
		if (mCharacteristicWrite != null)
		{
			synchronized(mCharacteristicWrite)
			{			
				// Checked again under the lock because close() may have cleared the field after
				// the first check.
				if (mCharacteristicWrite == null) 
				{
					return ERR_NO_CONNECTION;
				}
				
				synchronized(byteBufAck)
				{
					// Stale bytes are dropped so the next read() returns only data arriving after
					// this write.
					byteBufAck.clear();
				}
				
				// Copies the first dataSize bytes so the characteristic value has exactly that
				// length even when data is longer.
				byte[] tmp = new byte[dataSize];
				System.arraycopy(data, 0, tmp, 0, dataSize);

				mCharacteristicWrite.setValue(tmp);

				boolean res = mGatt.writeCharacteristic(mCharacteristicWrite);
				// A true result means the stack accepted the write request, not that the device
				// has received it.
				return res ? dataSize : ERR_WRITE_FAILED;
			}
		}
		else
		{
			return ERR_NO_CONNECTION;
		}
	}
	
    public void close() 
    {
    	// Nothing happens unless discovery stored a write characteristic; locking it keeps close()
    	// from clearing state in the middle of a write().
    	if (null != mCharacteristicWrite) 
		{
    		synchronized(mCharacteristicWrite) 
        	{
    			if (null != mCharacteristicWrite) 
        		{
        			mGatt.disconnect();
    				mGatt = null;
    		        mCharacteristicWrite = null;
    		        mCharacteristicNotify = null;
        		}
			}
		}
    }
    
    /**
     * Size callers can use to split data into writes: 20 until a larger MTU is granted.
     */
    public int getMaxWriteLenOnce()
    {
    	return iMaxWriteSize;
    }
    
    /**
     * Logs bytes as uppercase hex pairs, so {0x0A, 0xFF} becomes 0AFF after the prefix.
     */
    private void print(String prefix, byte[] bytes) 
    {
    	String data = "";
    	for(byte b : bytes) 
    	{
    		data += String.format("%02X", b);
    	}
    	
    	Log.i(TAG, prefix + " " + data);
    }
}
