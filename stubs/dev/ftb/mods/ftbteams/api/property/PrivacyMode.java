// Stand-in for FTB Teams' privacy mode: who a team setting lets in.
package dev.ftb.mods.ftbteams.api.property;

public enum PrivacyMode { ALLIES, PRIVATE, PUBLIC }
