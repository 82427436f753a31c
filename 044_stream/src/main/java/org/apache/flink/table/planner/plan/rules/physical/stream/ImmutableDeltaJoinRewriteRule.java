package org.apache.flink.table.planner.plan.rules.physical.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.calcite.plan.RelRule;
import org.apache.calcite.tools.RelBuilderFactory;
import org.apache.flink.calcite.shaded.com.google.common.base.MoreObjects;
import org.apache.flink.calcite.shaded.com.google.errorprone.annotations.CanIgnoreReturnValue;
import org.immutables.value.Generated;

@Generated(
        from = "DeltaJoinRewriteRule",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
public final class ImmutableDeltaJoinRewriteRule {
    private ImmutableDeltaJoinRewriteRule() {
    }

    @CheckReturnValue
    @Generated(
            from = "DeltaJoinRewriteRule.Config",
            generator = "Immutables"
    )
    @Immutable
    public static final class Config implements DeltaJoinRewriteRule.Config {
        private final RelBuilderFactory relBuilderFactory;
        @Nullable
        private final String description;
        private final RelRule.OperandTransform operandSupplier;
        private static final byte STAGE_INITIALIZING = -1;
        private static final byte STAGE_UNINITIALIZED = 0;
        private static final byte STAGE_INITIALIZED = 1;

        private Config(ImmutableDeltaJoinRewriteRule.Config.Builder builder) {
            this.description = builder.description;
            if (builder.relBuilderFactory != null) {
                this.initShim.relBuilderFactory(builder.relBuilderFactory);
            }

            if (builder.operandSupplier != null) {
                this.initShim.operandSupplier(builder.operandSupplier);
            }

            this.relBuilderFactory = this.initShim.relBuilderFactory();
            this.operandSupplier = this.initShim.operandSupplier();
            this.initShim = null;
        }

        private Config(RelBuilderFactory relBuilderFactory, @Nullable String description, RelRule.OperandTransform operandSupplier) {
            this.relBuilderFactory = relBuilderFactory;
            this.description = description;
            this.operandSupplier = operandSupplier;
            this.initShim = null;
        }

        private transient volatile ImmutableDeltaJoinRewriteRule.Config.InitShim initShim = new ImmutableDeltaJoinRewriteRule.Config.InitShim();

        @Generated(
                from = "DeltaJoinRewriteRule.Config",
                generator = "Immutables"
        )
        private final class InitShim {
            private byte relBuilderFactoryBuildStage;
            private RelBuilderFactory relBuilderFactory;
            private byte operandSupplierBuildStage;
            private RelRule.OperandTransform operandSupplier;

            RelBuilderFactory relBuilderFactory() {
                if (this.relBuilderFactoryBuildStage == -1) {
                    throw new IllegalStateException(formatInitCycleMessage());
                } else {
                    if (this.relBuilderFactoryBuildStage == 0) {
                        this.relBuilderFactoryBuildStage = -1;
                        RelBuilderFactory computedValue = Config.this.relBuilderFactoryInitialize();
                        this.relBuilderFactory = Objects.requireNonNull(computedValue, "relBuilderFactory");
                        this.relBuilderFactoryBuildStage = 1;
                    }

                    return this.relBuilderFactory;
                }
            }

            void relBuilderFactory(RelBuilderFactory relBuilderFactory) {
                this.relBuilderFactory = relBuilderFactory;
                this.relBuilderFactoryBuildStage = 1;
            }

            RelRule.OperandTransform operandSupplier() {
                if (this.operandSupplierBuildStage == -1) {
                    throw new IllegalStateException(formatInitCycleMessage());
                } else {
                    if (this.operandSupplierBuildStage == 0) {
                        this.operandSupplierBuildStage = -1;
                        RelRule.OperandTransform computedValue = Config.this.operandSupplierInitialize();
                        this.operandSupplier = Objects.requireNonNull(computedValue, "operandSupplier");
                        this.operandSupplierBuildStage = 1;
                    }

                    return this.operandSupplier;
                }
            }

            void operandSupplier(RelRule.OperandTransform operandSupplier) {
                this.operandSupplier = operandSupplier;
                this.operandSupplierBuildStage = 1;
            }

            private String formatInitCycleMessage() {
                List<String> attributes = new ArrayList<>();
                if (this.relBuilderFactoryBuildStage == -1) {
                    attributes.add("relBuilderFactory");
                }

                if (this.operandSupplierBuildStage == -1) {
                    attributes.add("operandSupplier");
                }

                return "Cannot build Config, attribute initializers form cycle " + attributes;
            }
        }

        private RelBuilderFactory relBuilderFactoryInitialize() {
            return DeltaJoinRewriteRule.Config.super.relBuilderFactory();
        }

        private RelRule.OperandTransform operandSupplierInitialize() {
            return DeltaJoinRewriteRule.Config.super.operandSupplier();
        }

        public RelBuilderFactory relBuilderFactory() {
            ImmutableDeltaJoinRewriteRule.Config.InitShim shim = this.initShim;
            return shim != null ? shim.relBuilderFactory() : this.relBuilderFactory;
        }

        @Nullable
        public String description() {
            return this.description;
        }

        public RelRule.OperandTransform operandSupplier() {
            ImmutableDeltaJoinRewriteRule.Config.InitShim shim = this.initShim;
            return shim != null ? shim.operandSupplier() : this.operandSupplier;
        }

        public final ImmutableDeltaJoinRewriteRule.Config withRelBuilderFactory(RelBuilderFactory value) {
            if (this.relBuilderFactory == value) {
                return this;
            } else {
                RelBuilderFactory newValue = Objects.requireNonNull(value, "relBuilderFactory");
                return new ImmutableDeltaJoinRewriteRule.Config(newValue, this.description, this.operandSupplier);
            }
        }

        public final ImmutableDeltaJoinRewriteRule.Config withDescription(@Nullable String value) {
            return Objects.equals(this.description, value) ? this : new ImmutableDeltaJoinRewriteRule.Config(this.relBuilderFactory, value, this.operandSupplier);
        }

        public final ImmutableDeltaJoinRewriteRule.Config withOperandSupplier(RelRule.OperandTransform value) {
            if (this.operandSupplier == value) {
                return this;
            } else {
                RelRule.OperandTransform newValue = Objects.requireNonNull(value, "operandSupplier");
                return new ImmutableDeltaJoinRewriteRule.Config(this.relBuilderFactory, this.description, newValue);
            }
        }

        public boolean equals(@Nullable Object another) {
            if (this == another) {
                return true;
            } else {
                return another instanceof ImmutableDeltaJoinRewriteRule.Config && this.equalsByValue((ImmutableDeltaJoinRewriteRule.Config)another);
            }
        }

        private boolean equalsByValue(ImmutableDeltaJoinRewriteRule.Config another) {
            return this.relBuilderFactory.equals(another.relBuilderFactory) && Objects.equals(this.description, another.description) && this.operandSupplier.equals(another.operandSupplier);
        }

        public int hashCode() {
            int h = 5381;
            h += (h << 5) + this.relBuilderFactory.hashCode();
            h += (h << 5) + Objects.hashCode(this.description);
            h += (h << 5) + this.operandSupplier.hashCode();
            return h;
        }

        public String toString() {
            return MoreObjects.toStringHelper("Config").omitNullValues().add("relBuilderFactory", this.relBuilderFactory).add("description", this.description).add("operandSupplier", this.operandSupplier).toString();
        }

        public static ImmutableDeltaJoinRewriteRule.Config copyOf(DeltaJoinRewriteRule.Config instance) {
            return instance instanceof ImmutableDeltaJoinRewriteRule.Config ? (ImmutableDeltaJoinRewriteRule.Config)instance : builder().from(instance).build();
        }

        public static ImmutableDeltaJoinRewriteRule.Config.Builder builder() {
            return new ImmutableDeltaJoinRewriteRule.Config.Builder();
        }

        @Generated(
                from = "DeltaJoinRewriteRule.Config",
                generator = "Immutables"
        )
        @NotThreadSafe
        public static final class Builder {
            @Nullable
            private RelBuilderFactory relBuilderFactory;
            @Nullable
            private String description;
            @Nullable
            private RelRule.OperandTransform operandSupplier;

            private Builder() {
            }

            @CanIgnoreReturnValue
            public final ImmutableDeltaJoinRewriteRule.Config.Builder from(DeltaJoinRewriteRule.Config instance) {
                Objects.requireNonNull(instance, "instance");
                this.mergeInternal(instance);
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDeltaJoinRewriteRule.Config.Builder from(RelRule.Config instance) {
                Objects.requireNonNull(instance, "instance");
                this.mergeInternal(instance);
                return this;
            }

            private void mergeInternal(Object object) {
                long bits = 0L;
                if (object instanceof DeltaJoinRewriteRule.Config) {
                    DeltaJoinRewriteRule.Config instance = (DeltaJoinRewriteRule.Config)object;
                    if ((bits & 2L) == 0L) {
                        this.relBuilderFactory(instance.relBuilderFactory());
                        bits |= 2L;
                    }

                    if ((bits & 1L) == 0L) {
                        String descriptionValue = instance.description();
                        if (descriptionValue != null) {
                            this.description(descriptionValue);
                        }

                        bits |= 1L;
                    }

                    if ((bits & 4L) == 0L) {
                        this.operandSupplier(instance.operandSupplier());
                        bits |= 4L;
                    }
                }

                if (object instanceof RelRule.Config) {
                    RelRule.Config instance = (RelRule.Config)object;
                    if ((bits & 2L) == 0L) {
                        this.relBuilderFactory(instance.relBuilderFactory());
                        bits |= 2L;
                    }

                    if ((bits & 1L) == 0L) {
                        String descriptionValue = instance.description();
                        if (descriptionValue != null) {
                            this.description(descriptionValue);
                        }

                        bits |= 1L;
                    }

                    if ((bits & 4L) == 0L) {
                        this.operandSupplier(instance.operandSupplier());
                        bits |= 4L;
                    }
                }

            }

            @CanIgnoreReturnValue
            public final ImmutableDeltaJoinRewriteRule.Config.Builder relBuilderFactory(RelBuilderFactory relBuilderFactory) {
                this.relBuilderFactory = Objects.requireNonNull(relBuilderFactory, "relBuilderFactory");
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDeltaJoinRewriteRule.Config.Builder description(@Nullable String description) {
                this.description = description;
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDeltaJoinRewriteRule.Config.Builder operandSupplier(RelRule.OperandTransform operandSupplier) {
                this.operandSupplier = Objects.requireNonNull(operandSupplier, "operandSupplier");
                return this;
            }

            public ImmutableDeltaJoinRewriteRule.Config build() {
                return new ImmutableDeltaJoinRewriteRule.Config(this);
            }
        }
    }
}
