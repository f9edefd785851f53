/*
 * Checks MinecraftRules.allowed against rule lists parsed from JSON, expecting that a null or
 * empty list allows, that a rule applies only when its os name, arch and features all match this
 * machine, and that the last matching rule's action wins.
 */
package com.selrovan.launcher.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MinecraftRulesTest {
    @Test
    void lastMatchingRuleDecides() throws JsonProcessingException {
        // The real OS name is read so that one disallow rule can be built to match whatever
        // machine runs the test.
        String os = MinecraftRules.currentOs();
        assertTrue(MinecraftRules.allowed(null));
        assertTrue(MinecraftRules.allowed(rules("[]")));
        assertTrue(MinecraftRules.allowed(rules("[{'action':'allow'}]")));
        // Rules that never match this system leave the entry disallowed.
        assertFalse(MinecraftRules.allowed(rules("[{'action':'allow','os':{'name':'no-such-os'}}]")));
        assertFalse(MinecraftRules.allowed(rules("[{'action':'allow','os':{'arch':'no-such-arch'}}]")));
        assertFalse(MinecraftRules.allowed(rules("[{'action':'allow'},{'action':'disallow','os':{'name':'" + os + "'}}]")));
        assertTrue(MinecraftRules.allowed(rules("[{'action':'allow'},{'action':'disallow','os':{'name':'no-such-os'}}]")));
        // Feature-gated rules never match.
        assertFalse(MinecraftRules.allowed(rules("[{'action':'allow','features':{'is_demo_user':true}}]")));
    }

    private static JsonNode rules(String json) throws JsonProcessingException {
        // Single quotes are swapped for double quotes so the rule lists can be written inline
        // without escaping.
        return new ObjectMapper().readTree(json.replace('\'', '"'));
    }
}
