// Stand-in for Brigadier's Suggestions, which no registry here serves.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
