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
        from = "DuplicateChangesInferRule",
        generator = "Immutables"
)
@ParametersAreNonnullByDefault
public final class ImmutableDuplicateChangesInferRule {
    private ImmutableDuplicateChangesInferRule() {
    }

    @CheckReturnValue
    @Generated(
            from = "DuplicateChangesInferRule.Config",
            generator = "Immutables"
    )
    @Immutable
    public static final class Config implements DuplicateChangesInferRule.Config {
        private final RelBuilderFactory relBuilderFactory;
        @Nullable
        private final String description;
        private final RelRule.OperandTransform operandSupplier;
        private static final byte STAGE_INITIALIZING = -1;
        private static final byte STAGE_UNINITIALIZED = 0;
        private static final byte STAGE_INITIALIZED = 1;

        private Config(ImmutableDuplicateChangesInferRule.Config.Builder builder) {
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

        private transient volatile ImmutableDuplicateChangesInferRule.Config.InitShim initShim = new ImmutableDuplicateChangesInferRule.Config.InitShim();

        @Generated(
                from = "DuplicateChangesInferRule.Config",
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
            return DuplicateChangesInferRule.Config.super.relBuilderFactory();
        }

        private RelRule.OperandTransform operandSupplierInitialize() {
            return DuplicateChangesInferRule.Config.super.operandSupplier();
        }

        public RelBuilderFactory relBuilderFactory() {
            ImmutableDuplicateChangesInferRule.Config.InitShim shim = this.initShim;
            return shim != null ? shim.relBuilderFactory() : this.relBuilderFactory;
        }

        @Nullable
        public String description() {
            return this.description;
        }

        public RelRule.OperandTransform operandSupplier() {
            ImmutableDuplicateChangesInferRule.Config.InitShim shim = this.initShim;
            return shim != null ? shim.operandSupplier() : this.operandSupplier;
        }

        public final ImmutableDuplicateChangesInferRule.Config withRelBuilderFactory(RelBuilderFactory value) {
            if (this.relBuilderFactory == value) {
                return this;
            } else {
                RelBuilderFactory newValue = Objects.requireNonNull(value, "relBuilderFactory");
                return new ImmutableDuplicateChangesInferRule.Config(newValue, this.description, this.operandSupplier);
            }
        }

        public final ImmutableDuplicateChangesInferRule.Config withDescription(@Nullable String value) {
            return Objects.equals(this.description, value) ? this : new ImmutableDuplicateChangesInferRule.Config(this.relBuilderFactory, value, this.operandSupplier);
        }

        public final ImmutableDuplicateChangesInferRule.Config withOperandSupplier(RelRule.OperandTransform value) {
            if (this.operandSupplier == value) {
                return this;
            } else {
                RelRule.OperandTransform newValue = Objects.requireNonNull(value, "operandSupplier");
                return new ImmutableDuplicateChangesInferRule.Config(this.relBuilderFactory, this.description, newValue);
            }
        }

        public boolean equals(@Nullable Object another) {
            if (this == another) {
                return true;
            } else {
                return another instanceof ImmutableDuplicateChangesInferRule.Config && this.equalsByValue((ImmutableDuplicateChangesInferRule.Config)another);
            }
        }

        private boolean equalsByValue(ImmutableDuplicateChangesInferRule.Config another) {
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

        public static ImmutableDuplicateChangesInferRule.Config copyOf(DuplicateChangesInferRule.Config instance) {
            return instance instanceof ImmutableDuplicateChangesInferRule.Config ? (ImmutableDuplicateChangesInferRule.Config)instance : builder().from(instance).build();
        }

        public static ImmutableDuplicateChangesInferRule.Config.Builder builder() {
            return new ImmutableDuplicateChangesInferRule.Config.Builder();
        }

        @Generated(
                from = "DuplicateChangesInferRule.Config",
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
            public final ImmutableDuplicateChangesInferRule.Config.Builder from(DuplicateChangesInferRule.Config instance) {
                Objects.requireNonNull(instance, "instance");
                this.mergeInternal(instance);
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDuplicateChangesInferRule.Config.Builder from(RelRule.Config instance) {
                Objects.requireNonNull(instance, "instance");
                this.mergeInternal(instance);
                return this;
            }

            private void mergeInternal(Object object) {
                long bits = 0L;
                if (object instanceof DuplicateChangesInferRule.Config) {
                    DuplicateChangesInferRule.Config instance = (DuplicateChangesInferRule.Config)object;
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
            public final ImmutableDuplicateChangesInferRule.Config.Builder relBuilderFactory(RelBuilderFactory relBuilderFactory) {
                this.relBuilderFactory = Objects.requireNonNull(relBuilderFactory, "relBuilderFactory");
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDuplicateChangesInferRule.Config.Builder description(@Nullable String description) {
                this.description = description;
                return this;
            }

            @CanIgnoreReturnValue
            public final ImmutableDuplicateChangesInferRule.Config.Builder operandSupplier(RelRule.OperandTransform operandSupplier) {
                this.operandSupplier = Objects.requireNonNull(operandSupplier, "operandSupplier");
                return this;
            }

            public ImmutableDuplicateChangesInferRule.Config build() {
                return new ImmutableDuplicateChangesInferRule.Config(this);
            }
        }
    }
}
