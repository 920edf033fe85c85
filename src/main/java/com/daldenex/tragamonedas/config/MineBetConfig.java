/*
 * Declares a Forge config spec that the static initializer builds once. It holds a display name
 * for the currency and sections for the slot machine, minesweeper, chicken road, creeper crash and
 * roulette. These sections carry return-to-player fractions, whole-number bet limits, a roulette
 * countdown and payout multipliers. Each value is defined on the builder before SPEC is built at
 * the end, and each public handle reads its value from that spec.
 */
package com.daldenex.tragamonedas.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class MineBetConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> CURRENCY_NAME;
    
    public static final ForgeConfigSpec.DoubleValue SLOT_RTP;
    public static final ForgeConfigSpec.IntValue SLOT_MIN_BET;
    public static final ForgeConfigSpec.IntValue SLOT_MAX_BET;

    public static final ForgeConfigSpec.DoubleValue MINESWEEPER_RTP;
    public static final ForgeConfigSpec.IntValue MINESWEEPER_MIN_BET;

    public static final ForgeConfigSpec.DoubleValue CHICKEN_RTP;

    public static final ForgeConfigSpec.DoubleValue CRASH_RTP;

    public static final ForgeConfigSpec.IntValue ROULETTE_TIMER;
    public static final ForgeConfigSpec.IntValue MULTIPLIER_RED_BLACK;
    public static final ForgeConfigSpec.IntValue MULTIPLIER_GREEN;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push is closed by a pop before the next section opens, so keys land under General,
        // SlotMachine, Minesweeper, ChickenRoad, CreeperCrash and Roulette in turn; a missing pop
        // would nest the next section inside the previous one.
        builder.comment("Configuración General de MineBet").push("General");
        
        // Free-form string with default "Créditos"; no range applies.
        CURRENCY_NAME = builder
                .comment("Nombre de la moneda mostrada en las interfaces")
                .define("currencyName", "Créditos");
        
        builder.pop();

        builder.comment("Configuración de Máquina Tragamonedas").push("SlotMachine");

        // A fraction of stakes returned: the default 0.97 means 97 percent. defineInRange keeps
        // the value between 0.0 and 1.0, and the other RTP values follow the same rule.
        SLOT_RTP = builder
                .comment("Retorno al Jugador (RTP) para Slot Machine (0.0 a 1.0)")
                .defineInRange("slotRtp", 0.97, 0.0, 1.0);

        // Whole numbers from 1 to Integer.MAX_VALUE. Each bound is checked on its own, so a
        // slotMinBet above slotMaxBet is not refused here.
        SLOT_MIN_BET = builder
                .comment("Apuesta mínima permitida")
                .defineInRange("slotMinBet", 10, 1, Integer.MAX_VALUE);

        SLOT_MAX_BET = builder
                .comment("Apuesta máxima permitida")
                .defineInRange("slotMaxBet", 10000, 1, Integer.MAX_VALUE);

        builder.pop();

        builder.comment("Configuración de Buscaminas").push("Minesweeper");

        MINESWEEPER_RTP = builder
                .comment("Retorno al Jugador (RTP) para Buscaminas (0.0 a 1.0)")
                .defineInRange("minesweeperRtp", 0.97, 0.0, 1.0);

        MINESWEEPER_MIN_BET = builder
                .comment("Apuesta mínima para jugar Buscaminas")
                .defineInRange("minesweeperMinBet", 10, 1, Integer.MAX_VALUE);

        builder.pop();

        builder.comment("Configuración de El Camino de la Gallina").push("ChickenRoad");

        CHICKEN_RTP = builder
                .comment("Retorno al Jugador (RTP) para Chicken Road (0.0 a 1.0)")
                .defineInRange("chickenRtp", 0.97, 0.0, 1.0);

        builder.pop();

        builder.comment("Configuración de Creeper Crash").push("CreeperCrash");

        CRASH_RTP = builder
                .comment("Retorno al Jugador (RTP) para Creeper Crash (0.0 a 1.0)")
                .defineInRange("crashRtp", 0.97, 0.0, 1.0);

        builder.pop();

        builder.comment("Configuración de Ruleta Multijugador").push("Roulette");

        // Countdown in seconds: 15 by default, limited to 5 through 60.
        ROULETTE_TIMER = builder
                .comment("Tiempo en segundos de la cuenta regresiva antes de girar")
                .defineInRange("rouletteTimer", 15, 5, 60);

        // Whole-number multipliers from 1 to 100; with the defaults, a red or black win pays 2
        // times the stake and green pays 14 times.
        MULTIPLIER_RED_BLACK = builder
                .comment("Multiplicador de pago para Rojo y Negro")
                .defineInRange("multiplierRedBlack", 2, 1, 100);

        MULTIPLIER_GREEN = builder
                .comment("Multiplicador de pago para el 0 Verde")
                .defineInRange("multiplierGreen", 14, 1, 100);

        builder.pop();

        // Built after every define call, so SPEC includes all the values declared above.
        SPEC = builder.build();
    }
}
