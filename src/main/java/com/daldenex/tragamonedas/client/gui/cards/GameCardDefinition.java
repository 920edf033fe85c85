/*
 * Holds one main-menu game card: its game type, the terminal state to open, Spanish and English
 * titles and descriptions, and a banner texture location built once from a file name. All fields
 * are final and set only in the constructor. The text getters wrap the chosen stored string in a
 * new Component on each call.
 */
package com.daldenex.tragamonedas.client.gui.cards;

import com.daldenex.tragamonedas.config.GameType;
import com.daldenex.tragamonedas.screen.CasinoTerminalMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable definition of a game entry in the Minecasino Main Menu,
 * holding its bilingual title, description, and static banner PNG texture.
 */
public class GameCardDefinition {
    private final GameType gameType;
    private final CasinoTerminalMenu.TerminalState targetState;
    private final String titleEs;
    private final String titleEn;
    private final String descEs;
    private final String descEn;
    private final ResourceLocation bannerTexture;

    public GameCardDefinition(GameType gameType, CasinoTerminalMenu.TerminalState targetState,
                              String titleEs, String titleEn, String descEs, String descEn,
                              String bannerFileName) {
        this.gameType = gameType;
        this.targetState = targetState;
        this.titleEs = titleEs;
        this.titleEn = titleEn;
        this.descEs = descEs;
        this.descEn = descEn;
        // The file name must carry its extension and is appended to a fixed folder, so
        // "plinko.png" becomes minebet:textures/gui/banners/plinko.png; characters not allowed in
        // a resource path make this constructor throw.
        this.bannerTexture = new ResourceLocation("minebet", "textures/gui/banners/" + bannerFileName);
    }

    public GameType getGameType() {
        return gameType;
    }

    public CasinoTerminalMenu.TerminalState getTargetState() {
        return targetState;
    }

    /**
     * A true es picks the Spanish text and false picks the English one.
     */
    public Component getTitle(boolean es) {
        return Component.m_237113_(es ? titleEs : titleEn);
    }

    /**
     * Always returns the Spanish title, whatever the player's language; the card widget passes
     * this to its superclass as its message.
     */
    public Component getTitle() {
        return Component.m_237113_(titleEs);
    }

    public Component getDescription(boolean es) {
        return Component.m_237113_(es ? descEs : descEn);
    }

    public Component getDescription() {
        return Component.m_237113_(descEs);
    }

    public ResourceLocation getBannerTexture() {
        return bannerTexture;
    }
}
