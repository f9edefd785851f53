/*
 * Outcome of a Fabric loader lookup, with the chosen entry as metadata.
 */
package com.selrovan.launcher.model;

import com.fasterxml.jackson.databind.JsonNode;

public record FabricAvailability(boolean available, String loaderVersion,
                                 JsonNode metadata, String message) {
}
