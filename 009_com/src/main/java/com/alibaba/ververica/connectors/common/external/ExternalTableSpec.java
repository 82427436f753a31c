package com.alibaba.ververica.connectors.common.external;

/** Where an external table made by an {@link ExternalTableManager} lives. */
public final class ExternalTableSpec {

    private final String externalTablePath;

    private ExternalTableSpec(String externalTablePath) {
        this.externalTablePath = externalTablePath;
    }

    public static ExternalTableSpec of(String externalTablePath) {
        return new ExternalTableSpec(externalTablePath);
    }

    public String getExternalTablePath() {
        return externalTablePath;
    }
}
