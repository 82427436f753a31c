package com.huawei.us.common.log.logback;

import ch.qos.logback.core.rolling.RollingPolicyBase;
import ch.qos.logback.core.rolling.helper.CompressionMode;
import ch.qos.logback.core.rolling.helper.Compressor;

import java.lang.reflect.Field;

/**
 * UsLogbackUtils: hooks of the us rolling policies into logback's rolling classes.
 */
public final class UsLogbackUtils {

    private static final String COMPRESSOR_FIELD = "compressor";

    private UsLogbackUtils() {
    }

    /**
     * Replaces the started policy's compressor (the field {@code compressor} declared by
     * {@code timeBasedRollingPolicyClass}) with a {@link UsCompressor} around it.
     *
     * @param timeBasedRollingPolicyClass class that declares the compressor field
     * @param policy the started policy
     */
    public static void decorateUsCompressor(Class<?> timeBasedRollingPolicyClass, Object policy) {
        try {
            Field field = timeBasedRollingPolicyClass.getDeclaredField(COMPRESSOR_FIELD);
            field.setAccessible(true);
            Compressor compressor = (Compressor) field.get(policy);
            if (compressor == null || compressor instanceof UsCompressor) {
                return;
            }
            field.set(policy, new UsCompressor(((RollingPolicyBase) policy).getCompressionMode(), compressor));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Can't decorate the compressor of " + timeBasedRollingPolicyClass, e);
        }
    }

    /**
     * Compressor that hands every archive to the policy's own compressor, so it compresses as logback does.
     */
    static final class UsCompressor extends Compressor {

        private final Compressor compressor;

        UsCompressor(CompressionMode compressionMode, Compressor compressor) {
            super(compressionMode);
            this.compressor = compressor;
            setContext(compressor.getContext());
        }

        @Override
        public void compress(String nameOfFile2Compress, String nameOfCompressedFile, String innerEntryName) {
            compressor.compress(nameOfFile2Compress, nameOfCompressedFile, innerEntryName);
        }
    }
}
