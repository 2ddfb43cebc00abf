/*
 * Checks three helpers in one test: wrapping an IOException keeps the same exception as the cause,
 * the write and read lock views act on one shared StampedLock, and the cache lookup yields the
 * value a ClassValue computes for a class.
 */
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
        UncheckedIOException unchecked = StreamsKtHelpers.toUncheckedIo(cause);
        assertSame(cause, unchecked.getCause());

        StampedLock lock = StreamsKtHelpers.newStampedLock();
        Lock write = StreamsKtHelpers.writeLock(lock);
        Lock read = StreamsKtHelpers.readLock(lock);
        write.lock();
        assertTrue(lock.isWriteLocked());
        // While the write view holds the lock, the read view's tryLock fails at once instead of
        // blocking.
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
        // For String.class, computeValue gives the simple name "String".
        assertEquals("String", StreamsKtHelpers.getFromCache(names, String.class));
    }
}
