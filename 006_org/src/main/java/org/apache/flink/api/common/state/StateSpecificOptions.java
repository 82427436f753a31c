/*
 * An immutable, serializable set of optional keyed-state tuning settings, each null when unset,
 * filled through the nested Builder. The copy constructor Builder(StateSpecificOptions) lets a
 * caller change one setting of an existing instance and rebuild it. isRestoreBlockingOptionsExist
 * and isCompatible look only at compression type, merge operator name, the pre-map-state flag and
 * prefix bytes. equals and hashCode cover all eight fields.
 */
package org.apache.flink.api.common.state;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.flink.annotation.Public;
import org.apache.flink.util.Preconditions;

/**
 * Specific options for keyed state.
 */
@Public
public class StateSpecificOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields use boxed types so that null can mean "not set", apart from an explicit false or
	 * zero.
	 */
	@Nullable
	private final Boolean useBloomFilters;

	@Nullable
	private final Boolean cacheIndexAndFiltersHighPriority;

	@Nullable
	private final Boolean pinL0IndexAndFiltersInCache;

	@Nullable
	private final Boolean usePreMapState;

	@Nullable
	private final String mergeOperatorName;

	@Nullable
	private final Long mergeOperatorTtl;

	@Nullable
	final String compressionType;

	@Nullable
	private final Integer prefixBytes;

    /**
     * Copies the builder's current values, so setter calls on the builder afterwards do not change
     * this instance. A null builder throws NullPointerException.
     */
    public StateSpecificOptions(Builder builder) {
		this.useBloomFilters = builder.useBloomFilters;
		this.cacheIndexAndFiltersHighPriority = builder.cacheIndexAndFiltersHighPriority;
		this.pinL0IndexAndFiltersInCache = builder.pinL0IndexAndFiltersInCache;
		this.usePreMapState = builder.usePreMapState;
		this.mergeOperatorName = builder.mergeOperatorName;
		this.mergeOperatorTtl = builder.mergeOperatorTtl;
		this.compressionType = builder.compressionType;
		this.prefixBytes = builder.prefixBytes;
    }

	public Boolean isUseBloomFilters() {
		return useBloomFilters;
	}

	public Boolean isCacheIndexAndFiltersHighPriority() {
		return cacheIndexAndFiltersHighPriority;
	}

	public Boolean isPinL0IndexAndFiltersInCache() {
		return pinL0IndexAndFiltersInCache;
	}

	public Boolean isUsePreMapState() {
		return usePreMapState;
	}

	public String getMergeOperatorName() {
		return mergeOperatorName;
	}

	public Long getMergeOperatorTtl() {
		return mergeOperatorTtl;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public Integer getPrefixBytes() {
		return prefixBytes;
	}

	/**
	 * True when any of the four fields that isCompatible also compares is set. Bloom filters,
	 * cache priority, L0 pinning and merge TTL never make this true.
	 */
	public boolean isRestoreBlockingOptionsExist(){
		return compressionType != null 
			|| mergeOperatorName != null 
			|| usePreMapState != null 
			|| prefixBytes != null;
	}

	@Override
	public boolean equals(Object o) {
		// The exact class comparison means an instance of a subclass is never equal to one of this
		// class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		StateSpecificOptions that = (StateSpecificOptions) o;
		return Objects.equals(useBloomFilters, that.useBloomFilters)
			&& Objects.equals(cacheIndexAndFiltersHighPriority, that.cacheIndexAndFiltersHighPriority)
			&& Objects.equals(pinL0IndexAndFiltersInCache, that.pinL0IndexAndFiltersInCache)
			&& Objects.equals(usePreMapState, that.usePreMapState)
			&& Objects.equals(prefixBytes, that.prefixBytes)
			&& Objects.equals(mergeOperatorName, that.mergeOperatorName)
			&& Objects.equals(mergeOperatorTtl, that.mergeOperatorTtl)
			&& Objects.equals(compressionType, that.compressionType);
	}

	/**
	 * Example: two options that differ only in useBloomFilters (true against null) and
	 * mergeOperatorTtl (1000 against 2000) are compatible, yet not equal. A null matches only
	 * null, so an unset usePreMapState and one set to false are incompatible.
	 */
	public boolean isCompatible(StateSpecificOptions that) {
			if (that == null || getClass() != that.getClass()) {
				return false;
			}
			return Objects.equals(usePreMapState, that.usePreMapState)
				&& Objects.equals(prefixBytes, that.prefixBytes)
				&& Objects.equals(mergeOperatorName, that.mergeOperatorName)
				&& Objects.equals(compressionType, that.compressionType);
		}

	@Override
	public int hashCode() {
		// Hashes the same eight fields that equals compares, so equal instances hash equally.
		return Objects.hash(
			useBloomFilters,
			cacheIndexAndFiltersHighPriority,
			pinL0IndexAndFiltersInCache,
			usePreMapState,
			prefixBytes,
			mergeOperatorName,
			mergeOperatorTtl,
			compressionType);
	}

	@Override
	public String toString() {
		// String values are wrapped in single quotes, and unset values print as null.
		return "StateSpecificOptions{" +
			"useBloomFilters=" + useBloomFilters +
			", cacheIndexAndFiltersHighPriority=" + cacheIndexAndFiltersHighPriority +
			", pinL0IndexAndFiltersInCache=" + pinL0IndexAndFiltersInCache +
			", usePreMapState=" + usePreMapState +
			", prefixBytes=" + prefixBytes +
			", mergeOperatorName='" + mergeOperatorName + '\'' +
			", mergeOperatorTtl=" + mergeOperatorTtl +
			", compressionType='" + compressionType + '\'' +
			'}';
	 }
    /**
     * A builder of {@link StateSpecificOptions}.
     */
    @Public
    public static class Builder {
        /**
         * Every setting starts unset, so build() on a fresh builder gives getters that all return
         * null.
         */
        private Boolean useBloomFilters = null;
        private Boolean cacheIndexAndFiltersHighPriority = null;
        private Boolean pinL0IndexAndFiltersInCache = null;
        private Boolean usePreMapState = null;
        private String mergeOperatorName = null;
        private Long mergeOperatorTtl = null;
        private String compressionType = null;
        private Integer prefixBytes = null;

        public Builder(){
		}

		/**
		 * Reads the private fields of the given instance directly. A null argument throws
		 * NullPointerException.
		 */
		public Builder(StateSpecificOptions stateSpecificOptions){
			useBloomFilters = stateSpecificOptions.useBloomFilters;
			cacheIndexAndFiltersHighPriority = stateSpecificOptions.cacheIndexAndFiltersHighPriority;
			pinL0IndexAndFiltersInCache = stateSpecificOptions.pinL0IndexAndFiltersInCache;
			usePreMapState = stateSpecificOptions.usePreMapState;
			mergeOperatorName = stateSpecificOptions.mergeOperatorName;
			mergeOperatorTtl = stateSpecificOptions.mergeOperatorTtl;
			compressionType = stateSpecificOptions.compressionType;
			prefixBytes = stateSpecificOptions.prefixBytes;
		}
		
		/**
		 * The primitive parameter is boxed, so once a boolean setting is set, this builder cannot
		 * reset it to null. The TTL and prefix-bytes setters, by contrast, accept null.
		 */
		public Builder setUseBloomFilters(boolean useBloomFilters){
			this.useBloomFilters = useBloomFilters;
			return this;
		}
		
		public Builder setCacheIndexAndFiltersHighPriority(boolean cacheIndexAndFiltersHighPriority){
			this.cacheIndexAndFiltersHighPriority = cacheIndexAndFiltersHighPriority;
			return this;
		}
		
		public Builder setPinL0IndexAndFiltersInCache(boolean pinL0IndexAndFiltersInCache){
			this.pinL0IndexAndFiltersInCache = pinL0IndexAndFiltersInCache;
			return this;
		}
		
		public Builder setUsePreMapState(boolean usePreMapState){
			this.usePreMapState = usePreMapState;
			return this;
		}
		
		/**
		 * A null name throws NullPointerException, so once set, the name can only be replaced by
		 * another non-null value.
		 */
		public Builder setMergeOperatorName(String mergeOperatorName){
			this.mergeOperatorName = Preconditions.checkNotNull(mergeOperatorName);
			return this;
		}
		
		public Builder setMergeOperatorTtl(Long mergeOperatorTtl){
			this.mergeOperatorTtl = mergeOperatorTtl;
			return this;
		}
		
		/**
		 * The same null rule applies as for the merge operator name.
		 */
		public Builder setCompressionType(String compressionType){
			this.compressionType = Preconditions.checkNotNull(compressionType);
			return this;
		}
		
		public Builder setPrefixBytes(Integer prefixBytes){
			this.prefixBytes = prefixBytes;
			return this;
		}

		public boolean anySet() {
			return useBloomFilters != null ||
				cacheIndexAndFiltersHighPriority != null ||
				pinL0IndexAndFiltersInCache != null ||
				usePreMapState != null ||
				mergeOperatorName != null ||
				mergeOperatorTtl != null ||
				compressionType != null;
		}

        /**
         * Each call creates a new instance from the builder's current values, so the builder can
         * be changed and built again.
         */
        public StateSpecificOptions build(){
            return new StateSpecificOptions(this);
        }
    }
    
}
