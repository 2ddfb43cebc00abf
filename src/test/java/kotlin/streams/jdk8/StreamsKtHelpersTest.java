package kotlin.streams.jdk8;

import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.StampedLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StreamsKtHelpersTest {

    @Test
    public void lockViewsUncheckedIoAndCacheLookupWork() {
        IOException cause = new IOException("disk");
        UncheckedIOException unchecked = StreamsKtExternalSyntheticApiModelOutline0.toUncheckedIo(cause);
        assertSame(cause, unchecked.getCause());

        StampedLock lock = StreamsKtExternalSyntheticApiModelOutline0.newStampedLock();
        Lock write = StreamsKtExternalSyntheticApiModelOutline0.writeLock(lock);
        Lock read = StreamsKtExternalSyntheticApiModelOutline0.readLock(lock);
        write.lock();
        assertTrue(lock.isWriteLocked());
        assertFalse(read.tryLock());
        write.unlock();
        assertTrue(read.tryLock());
        assertEquals(1, lock.getReadLockCount());
        read.unlock();

        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                return type.getSimpleName();
            }
        };
        assertEquals("String", StreamsKtExternalSyntheticApiModelOutline0.getFromCache(names, String.class));
    }
}
