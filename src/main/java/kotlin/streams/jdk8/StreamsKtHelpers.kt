/*
 * Static helpers wrap JDK calls: they turn an IOException into an UncheckedIOException, read a
 * ClassValue's entry for a class, and create a StampedLock or expose its read and write modes as
 * plain Lock views.
 */
package kotlin.streams.jdk8

class StreamsKtHelpers {
    companion object {
        @JvmStatic
        fun toUncheckedIo(e: java.io.IOException): java.io.UncheckedIOException {
            return java.io.UncheckedIOException(e)
        }

        @JvmStatic
        fun getFromCache(
            o: java.lang.ClassValue<*>,
            c: Class<*>
        ): Any? {
            // ClassValue computes the value for a class on first request and returns that stored
            // value after that.
            return o.get(c)
        }

        @JvmStatic
        fun readLock(lock: java.util.concurrent.locks.StampedLock): java.util.concurrent.locks.Lock {
            return lock.asReadLock()
        }

        @JvmStatic
        fun newStampedLock(): java.util.concurrent.locks.StampedLock {
            return java.util.concurrent.locks.StampedLock()
        }

        @JvmStatic
        fun noOp() {
        }

        @JvmStatic
        fun writeLock(lock: java.util.concurrent.locks.StampedLock): java.util.concurrent.locks.Lock {
            return lock.asWriteLock()
        }
    }
}
