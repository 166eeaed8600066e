/*
 * Tests BleFrameImpl against Robolectric's Bluetooth shadows, with the test playing the reader.
 * device() installs a GATT connection interceptor that publishes a service with a notify
 * characteristic and a write characteristic. It wraps the SDK's callback in Reader and, after 200
 * ms on another thread, either connects or reports a failed connection. Reader collects the
 * written pieces until answer() sees a whole request, then sends the reply back as notifications
 * of at most MTU - 3 bytes, prefixed with noise. The tests cover a refused connection, type A and
 * type B round trips through CommonImpl, skipping leading bytes, and links that drop or cannot
 * notify.
 */
package com.evtator.plsy.reader.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.evtator.plsy.reader.sdk.common.CommonImpl;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.frame.ble.BleFrameImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** BleFrameImpl over Robolectric's Bluetooth shadows, the test answering as the reader. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {
    /**
     * open succeeds only when it finds these service and characteristic UUIDs.
     */
    private static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    private static final UUID NOTIFY = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    private static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    /**
     * CCCD is the standard Client Characteristic Configuration descriptor and DESCRIPTION is the
     * standard User Description descriptor. Both sit on the notify characteristic, so the check
     * that only CCCD is written shows the SDK picks the right one.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * The default ATT MTU. With the 3-byte ATT header this leaves 20 bytes per write and per
     * notification, and Reader keeps the SDK at this size whatever MTU it asks for.
     */
    private static final int MTU = 23;
    private static final byte[] TEXT = Stubs.residentText("冯十一", "110101199001011234", "南京");

    /**
     * Work the SDK posts goes to the main looper, which runs only when a test idles it, as the
     * closed-GATT check does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pieces build up across write callbacks until they form a whole request, and the buffer is
     * cleared once a reply is sent.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final List<UUID> descriptorWrites = new ArrayList<>();
    private int writes;
    /**
     * When false, the notify characteristic is not allowed to notify, and open is expected to fail
     * with -2.
     */
    private boolean notifies = true;
    /**
     * Prefixed to every reply, to check that the frame parser skips bytes before a frame header.
     */
    private byte[] noise = new byte[0];

    private BluetoothDevice device(boolean accepts) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(notify);
            service.addCharacteristic(write);
            shadow.addDiscoverableService(service);
            if (notifies) {
                shadow.allowCharacteristicNotification(notify);
            }
            shadow.setGattCallback(new Reader(shadow.getGattCallback(), notify));
            // The 200 ms delay lets open start waiting before the outcome arrives. The refusing
            // branch calls the callback directly with a non-zero status and STATE_DISCONNECTED.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                if (accepts) {
                    gatt.connect();
                } else {
                    shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            }).start();
        });
        return device;
    }

    @Test
    public void failedConnectionGivesMinusTwoWithoutTheWholeWait() {
        BleFrameImpl frame = new BleFrameImpl(RuntimeEnvironment.getApplication());
        frame.setHandler(handler);
        BluetoothDevice device = device(false);
        long start = System.currentTimeMillis();
        assertEquals(-2, frame.open(device));
        // The failure must come from the callback, well before a 4 s wait.
        assertTrue(System.currentTimeMillis() - start < 4000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the GATT created by the failed open has been closed.
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void cardCallsRoundTripOverTheFrame() {
        BleFrameImpl frame = new BleFrameImpl(RuntimeEnvironment.getApplication());
        frame.setHandler(handler);
        assertEquals(0, frame.open(device(true)));
        // open writes exactly one descriptor, the CCCD.
        assertEquals(Arrays.asList(CCCD), descriptorWrites);
        CommonImpl reader = new CommonImpl();
        reader.setFrame(frame);

        byte[] ver = new byte[32];
        // answer() sees command 0x30 and replies with 0x30, 0xFF and "BLE-1.0", so the 7 returned
        // is the length of the version text.
        assertEquals(7, reader.RTN_TypeAGetMcuVersion(ver));
        assertEquals("BLE-1.0", new String(ver, 0, 7, StandardCharsets.US_ASCII));

        byte[] apdu = new byte[40];
        Arrays.fill(apdu, (byte) 0x11);
        byte[] resp = new byte[128];
        writes = 0;
        // The request is 46 bytes (length byte 43, answer() takes the APDU from index 5 up to 2 +
        // 43), which goes out in 20, 20 and 6 bytes, hence 3 writes. The reply echoes the 40 APDU
        // bytes plus 0x90 0x00, giving 42.
        assertEquals(42, reader.RTN_TypeACpuAPDU(apdu, resp));
        assertEquals(3, writes);
        assertArrayEquals(apdu, Arrays.copyOf(resp, 40));

        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("冯十一", info.name);
        assertEquals("南京", info.address);
        frame.close();
    }

    @Test
    public void bytesBeforeTypeBAndCRepliesAreDropped() {
        BleFrameImpl frame = new BleFrameImpl(RuntimeEnvironment.getApplication());
        frame.setHandler(handler);
        assertEquals(0, frame.open(device(true)));
        CommonImpl reader = new CommonImpl();
        reader.setFrame(frame);
        // Seven bytes now come before each reply; the type B read and the type C pause must still
        // parse their frames.
        noise = new byte[]{1, 2, 3, 4, 5, 6, 7};
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, reader.RTN_ReadBaseMsg(info));
        assertEquals("冯十一", info.name);
        assertEquals(0, reader.RTN_PauseReadcard());
        frame.close();
    }

    @Test
    public void droppedLinkOrHalfSetupIsNotTakenForAnOpenOne() {
        BleFrameImpl frame = new BleFrameImpl(RuntimeEnvironment.getApplication());
        frame.setHandler(handler);
        BluetoothDevice device = device(true);
        assertEquals(0, frame.open(device));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // A disconnect after a good open must not leave the frame treated as open: the next open,
        // against a refusing device, must fail with -2.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, frame.open(device(false)));

        notifies = false;
        assertEquals(-2, frame.open(device(true)));
        frame.close();
    }

    /** The reader: forwards the link's callbacks to the SDK and answers each whole frame. */
    private final class Reader extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;
        private final BluetoothGattCharacteristic notify;

        Reader(BluetoothGattCallback sdk, BluetoothGattCharacteristic notify) {
            this.sdk = sdk;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            sdk.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Caps the MTU the SDK sees at 23, so it never sends pieces larger than 20 bytes.
            sdk.onMtuChanged(gatt, Math.min(mtu, MTU), status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only records the descriptor; the SDK is not told the write finished, yet open still
            // succeeds.
            descriptorWrites.add(descriptor.getUuid());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            // Each piece must fit in one 20-byte ATT payload.
            assertTrue(ch.getValue().length <= MTU - 3);
            writes++;
            written.write(ch.getValue(), 0, ch.getValue().length);
            // null means the request is not complete yet, so the collected bytes are kept.
            byte[] reply = answer(written.toByteArray());
            if (reply == null) {
                return;
            }
            written.reset();
            reply = concat(noise, reply);
            // Example: the 48-byte APDU reply with no noise goes out as notifications of 20, 20
            // and 8 bytes.
            for (int off = 0; off < reply.length; off += MTU - 3) {
                notify.setValue(Arrays.copyOfRange(reply, off, Math.min(reply.length, off + MTU - 3)));
                sdk.onCharacteristicChanged(gatt, notify);
            }
        }
    }

    /**
     * Tells requests apart by their first byte. For 0x55 (type A) the request is whole once it
     * holds 3 + in[2] bytes, and in[3] == 0x30 asks for the version while anything else is an APDU
     * that gets echoed back. 0xAA (type B) and 0x66 (type C) need at least 10 bytes; for type B,
     * in[8] == 0x05 asks for the serial number and anything else for the base message.
     */
    private static byte[] answer(byte[] in) {
        if (in.length >= 3 && in[0] == 0x55 && in.length >= 3 + in[2]) {
            if (in[3] == 0x30) {
                return frameA(concat(new byte[]{0x30, -1}, "BLE-1.0".getBytes(StandardCharsets.US_ASCII)));
            }
            byte[] apdu = Arrays.copyOfRange(in, 5, 2 + in[2]);
            return frameA(concat(new byte[]{0x51, -1}, apdu, new byte[]{(byte) 0x90, 0}));
        }
        if (in.length >= 10 && in[0] == (byte) 0xAA) {
            byte[] data = in[8] == 0x05 ? Stubs.ID_SN : Stubs.baseMsg(TEXT, Stubs.photo());
            byte[] body = concat(new byte[]{0, 0, (byte) 0x90}, data);
            // The length counts the body plus the checksum byte and is written as two bytes, high
            // byte first. The checksum is the XOR of the length bytes and the body only, without
            // the five header bytes.
            int len = body.length + 1;
            byte[] part = concat(new byte[]{(byte) (len >> 8), (byte) len}, body);
            return concat(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69}, part, new byte[]{xor(part)});
        }
        if (in.length >= 10 && in[0] == 0x66) {
            // The same layout as type B: length 4 covers three zero bytes plus the checksum.
            byte[] part = {0, 4, 0, 0, 0};
            return concat(new byte[]{0x66, 0x66, 0x66, 0x69, (byte) 0x96}, part, new byte[]{xor(part)});
        }
        return null;
    }

    /**
     * The length byte counts the payload plus the checksum, and the checksum is the XOR of the
     * header and the payload. Example: the 9-byte version payload gives a length byte of 10 and 13
     * bytes in all.
     */
    private static byte[] frameA(byte[] payload) {
        byte[] body = concat(new byte[]{0x55, (byte) 0xAA, (byte) (payload.length + 1)}, payload);
        return concat(body, new byte[]{xor(body)});
    }

    /**
     * XOR of all the bytes; an empty array gives 0.
     */
    private static byte xor(byte[] data) {
        byte x = 0;
        for (byte b : data) {
            x ^= b;
        }
        return x;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
