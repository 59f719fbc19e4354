/*
 * Lets Mod Menu open ZaKillConfigScreen as this mod's settings screen, with the constructor
 * reference receiving the parent screen.
 */
package com.quasatec.zakill.client.modmenu;

import com.quasatec.zakill.client.gui.ZaKillConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ZaKillModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ZaKillConfigScreen::new;
    }
}
