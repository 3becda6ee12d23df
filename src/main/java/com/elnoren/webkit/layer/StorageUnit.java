/*
 * Converts a storage amount given in one unit (bits, bytes, kilobytes, megabytes or gigabytes,
 * 1024 steps apart) into each of the others, and formats it as one readable string. Each enum
 * constant overrides all ten instance methods for its own input unit, and the base versions throw
 * AbstractMethodError. Whole-number methods return long and truncate, while the F methods return
 * double rounded up to two decimals. Each constant's size method gathers its own F values and
 * passes them to the static size, which picks the first unit, from largest down, that reaches its
 * threshold.
 */
package com.elnoren.webkit.layer;

/**
 * Each constant converts a value given in its own unit; BITS_PER_BYTE is bits per byte, IDENTITY_FACTOR is a factor of 1,
 * and BINARY_STEP is the 1024 step between byte, kilo, mega and giga.
 */
public enum StorageUnit {
    /**
     * Treats the argument as bits; every byte-or-larger result divides by BITS_PER_BYTE as its
     * last step.
     */
    BITS {
        public double toBytesF(long bits) {
            // Rounds up to two decimals with ceil(x*100)/100: 12 bits give 1.5 bytes, and 1 bit
            // gives 0.125, then 12.5, then 13, then 0.13.
            return Math.ceil((bits / ((double) IDENTITY_FACTOR) / ((double) BITS_PER_BYTE)) * 100) / 100;
        }
        public long toBytez(long bits) {
            return bits / IDENTITY_FACTOR  / BITS_PER_BYTE;
        }
        public long toBits(long bits) {
            // Dividing by IDENTITY_FACTOR (1) leaves the bit count unchanged.
            return bits / IDENTITY_FACTOR;
        }

        public long toKilobytes(long bits) {
            // Long division truncates at each step: 16000 bits give 16000/1024 = 15, then 15/8 = 1
            // kilobyte.
            return bits / BINARY_STEP  / IDENTITY_FACTOR  / BITS_PER_BYTE;
        }
        public double toKilobytesF(long bits) {
            return Math.ceil((bits / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR) / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public long toMegabytes(long bits) {
            return bits / BINARY_STEP / BINARY_STEP / IDENTITY_FACTOR/ BITS_PER_BYTE;
        }
        public double toMegabytesF(long bits) {
            return Math.ceil((bits / ((double) BINARY_STEP)  / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR) / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public long toGigabytes(long bits) {
            return bits / BINARY_STEP / BINARY_STEP / BINARY_STEP / IDENTITY_FACTOR / BITS_PER_BYTE;
        }
        public double toGigabytesF(long bits) {
            return Math.ceil((bits / ((double) BINARY_STEP)  / ((double) BINARY_STEP) / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR) / ((double) BITS_PER_BYTE)) * 100) / 100;
        }

        public String size(long bits){
            // Passes the bit count itself as the bit argument: 4 bits give 0.5 bytes, below 1, so
            // the result is "4Bit", while 8 bits give "1.0Byte".
            return StorageUnit.size(toGigabytesF(bits), toMegabytesF(bits),toKilobytesF(bits),toBytesF(bits),toBits(bits));
        }
    },
    BYTES {
        public double toBytesF(long bytes) {
            return bytes;
        }
        public long toBytez(long bytes) {
            return bytes / IDENTITY_FACTOR;
        }
        public long toBits(long bytes) {
            // The multiplication is on long, so inputs above Long.MAX_VALUE/8 wrap around without
            // an error.
            return bytes * BITS_PER_BYTE;
        }
       
        public long toKilobytes(long bytes) {
            return bytes  / BINARY_STEP  / IDENTITY_FACTOR;
        }
        public double toKilobytesF(long bytes) {
            // 1000 bytes give 0.9765625 kilobytes, then 97.65625, rounded up to 98, so the result
            // is 0.98.
            return Math.ceil((bytes / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR)) * 100) / 100;
        }

        public long toMegabytes(long bytes) {
            return bytes / BINARY_STEP / BINARY_STEP / IDENTITY_FACTOR;
        }
        public double toMegabytesF(long bytes) {
            return Math.ceil((bytes / ((double) BINARY_STEP)  / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR)) * 100) / 100;
        }

        public long toGigabytes(long bytes) {
            return bytes / BINARY_STEP / BINARY_STEP / BINARY_STEP / IDENTITY_FACTOR;
        }
        public double toGigabytesF(long bytes) {
            return Math.ceil((bytes / ((double) BINARY_STEP)  / ((double) BINARY_STEP) / ((double) BINARY_STEP) / ((double) IDENTITY_FACTOR)) * 100) / 100;
        }
        
        public String size(long bytes){
            // For 500 bytes the gigabyte and megabyte values round up to 0.01 and the kilobyte
            // value to 0.49, all below their thresholds, so the result is "500.0Byte".
            return StorageUnit.size(toGigabytesF(bytes), toMegabytesF(bytes),toKilobytesF(bytes),toBytesF(bytes),toBits(bytes));
        }
    },
    KILOBYTES {
        public double toBytesF(long kilobytes) {
            return (double)toBytez(kilobytes);
        }
        public long toBytez(long kilobytes) {
            // Multiplying by IDENTITY_FACTOR (1) leaves the product at kilobytes times 1024.
            return kilobytes * BINARY_STEP * IDENTITY_FACTOR;
        }
        public long toBits(long kilobytes) {
            return kilobytes * BINARY_STEP * IDENTITY_FACTOR * BITS_PER_BYTE;
        }
        
        public double toKilobytesF(long kilobytes) {
            return (double)toKilobytes(kilobytes);
        }
        public long toKilobytes(long kilobytes) {
            return kilobytes;
        }

        public long toMegabytes(long kilobytes) {
            return kilobytes / BINARY_STEP / IDENTITY_FACTOR;
        }
        public double toMegabytesF(long kilobytes) {
            // 1536 kilobytes give 1.5, and 1000 kilobytes give 0.9765625, rounded up to 0.98.
            return Math.ceil((kilobytes / ((double) BINARY_STEP) * 100)) / 100;
        }

        public long toGigabytes(long kilobytes) {
            return kilobytes / BINARY_STEP / BINARY_STEP/ IDENTITY_FACTOR;
        }
        public double toGigabytesF(long kilobytes) {
            return Math.ceil((kilobytes / ((double) BINARY_STEP)  / ((double) BINARY_STEP) *100)) / 100;
        }
        
        public String size(long kilobytes){
            return StorageUnit.size(toGigabytesF(kilobytes), toMegabytesF(kilobytes),toKilobytesF(kilobytes),toBytesF(kilobytes),toBits(kilobytes));
        }
    },
    MEGABYTES {
        public double toBytesF(long megabytes) {
            return (double)toBytez(megabytes);
        }
        public long toBytez(long megabytes) {
            return megabytes * BINARY_STEP * BINARY_STEP * IDENTITY_FACTOR;
        }
        public long toBits(long megabytes) {
            return megabytes * BINARY_STEP * BINARY_STEP * IDENTITY_FACTOR * BITS_PER_BYTE;
        }     
        
        public double toKilobytesF(long megabytes) {
            return (double)toKilobytes(megabytes);
        }
        public long toKilobytes(long megabytes) {
            return megabytes * BINARY_STEP * IDENTITY_FACTOR;
        }
      
        public double toMegabytesF(long megabytes) {
            return (double)toMegabytes(megabytes);
        }
        public long toMegabytes(long megabytes) {
            // Here IDENTITY_FACTOR (1) divides, so the megabyte count is returned unchanged.
            return megabytes / IDENTITY_FACTOR;
        }

        public long toGigabytes(long megabytes) {
            return megabytes / BINARY_STEP / IDENTITY_FACTOR;
        }
        public double toGigabytesF(long megabytes) {
            // 512 megabytes give exactly 0.5, while 100 megabytes give 0.09765625, rounded up to
            // 0.1.
            return  Math.ceil((megabytes / ((double) BINARY_STEP) * 100)) / 100;
        }
        
        public String size(long megabytes){
            return StorageUnit.size(toGigabytesF(megabytes), toMegabytesF(megabytes),toKilobytesF(megabytes),toBytesF(megabytes),toBits(megabytes));
        }
    },
    /**
     * Every conversion from gigabytes multiplies or keeps the value, so each result is whole and
     * the F methods only cast the long results.
     */
    GIGABYTES {
        public double toBytesF(long gigabytes) {
            return (double)toBytez(gigabytes);
        }
        public long toBytez(long gigabytes) {
            return gigabytes * BINARY_STEP * BINARY_STEP * BINARY_STEP * IDENTITY_FACTOR;
        }
        public long toBits(long gigabytes) {
            // Each gigabyte is 2^33 bits, so any count of 2^30 or more gigabytes overflows long
            // and wraps.
            return gigabytes * BINARY_STEP * BINARY_STEP * BINARY_STEP * IDENTITY_FACTOR * BITS_PER_BYTE;
        }
        
        public double toKilobytesF(long gigabytes) {
            return (double)toKilobytes(gigabytes);
        }
        public long toKilobytes(long gigabytes) {
            return gigabytes * BINARY_STEP * BINARY_STEP;
        }
        
        public double toMegabytesF(long gigabytes) {
            return (double)toMegabytes(gigabytes);
        }
        public long toMegabytes(long gigabytes) {
            return gigabytes * BINARY_STEP;
        }
        
        public double toGigabytesF(long gigabytes) {
            return (double)toGigabytes(gigabytes);
        }
        public long toGigabytes(long gigabytes) {
            return gigabytes / IDENTITY_FACTOR ;
        }
        
        public String size(long gigabytes){
            return StorageUnit.size(toGigabytesF(gigabytes), toMegabytesF(gigabytes),toKilobytesF(gigabytes),toBytesF(gigabytes),toBits(gigabytes));
        }
    };

    public static final long BITS_PER_BYTE = 8L;
    public static final long IDENTITY_FACTOR = 1L;
    public static final long BINARY_STEP = 1024L;
    public static final long C3 = 1024L;
    public static final long C4 = 1024L;

    /**
     * Each constant overrides this and the nine methods below, so these base bodies give no
     * default conversion and throw AbstractMethodError if reached.
     */
    public String size(long bits) {
        throw new AbstractMethodError();
    }
    
    public long toBits(long value) {
        throw new AbstractMethodError();
    } 

    public long toBytez(long value) {
        throw new AbstractMethodError();
    }
    
    public long toKilobytes(long value) {
        throw new AbstractMethodError();
    }
    
    public long toMegabytes(long value) {
        throw new AbstractMethodError();
    }

    public long toGigabytes(long value) {
        throw new AbstractMethodError();
    }
    
    public double toBytesF(long value) {
        throw new AbstractMethodError();
    } 

    public double toKilobytesF(long value) {
        throw new AbstractMethodError();
    }
    
    public double toMegabytesF(long value) {
        throw new AbstractMethodError();
    }

    public double toGigabytesF(long value) {
        throw new AbstractMethodError();
    }

    /**
     * Tests the units from largest down and returns the first that reaches its threshold: 1 for
     * gigabytes, kilobytes and bytes, but 0.1 for megabytes. Since the F values are rounded up,
     * 204800 bytes give 0.01 gigabytes, below 1, and 0.1953 megabytes rounded up to 0.2, so the
     * result is "0.2MB".
     */
    public static String size(double gb,double mb,double kb,double bytes,long bit){
        String result = "";
        if(gb>=1){
            result = String.format("%sGB", gb);     
        }else if(mb>=0.1){
            result = String.format("%sMB", mb);
        }else if(kb>=1){
            // For 1536 bytes the gigabyte and megabyte values each round up to 0.01, below their
            // thresholds, so this branch gives "1.5 KB".
            result = String.format("%s KB", kb);
        }else if(bytes>=1){
            result = String.format("%sByte", bytes);
        }else{
            // Reached when every double is below its threshold, which includes zero and negative
            // amounts: GIGABYTES.size(0) gives "0Bit", and BYTES.size(-1) gives "-8Bit".
            result = String.format("%sBit", bit);
        }
        return result;
    }
}
