package com.sydavo.compat;

import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Garde de chargement des greffons : quand les classes d'un autre mod
 * bougent, UN MESSAGE CLAIR A LA PLACE d'une exception.
 *
 * <p>On n'enregistre un greffon que si sa classe cible et ses methodes
 * existent, verifiees par REFLEXION ; sinon ce greffon-la se DESACTIVE et la
 * raison est journalisee, les autres greffons fonctionnent normalement.
 */
public final class WindGuard {

    private static final Logger LOGGER = LoggerFactory.getLogger("ironsable_wind");

    private WindGuard() {}

    /**
     * Enregistre le greffon au bus d'evenements NeoForge si sa classe cible et
     * ses methodes requises sont presentes ; sinon, un message clair au
     * journal.
     *
     * @param className       la classe cible, par son nom complet
     * @param handler         le greffon (ses methodes {@code @SubscribeEvent})
     * @param featureName     son nom LISIBLE, dans le message
     * @param requiredMethods les methodes publiques sans argument requises
     *                        (vide = la classe seule)
     */
    public static void registerIfIntact(String className, Object handler, String featureName, String... requiredMethods) {
        String missing = whatIsMissing(className, requiredMethods);
        // null means the class and every listed method were found.
        if (missing == null) {
            // The handler is on the bus only on this path, so a missing class never reaches its
            // event methods.
            NeoForge.EVENT_BUS.register(handler);
            LOGGER.info("Ironsable x Wind : greffon '{}' actif.", featureName);
        } else {
            // UN MESSAGE CLAIR, jamais UNE EXCEPTION ; le greffon reste off.
            LOGGER.warn("Ironsable x Wind : greffon '{}' desactive — {} " +
                    "(version de Wind's Spellbooks incompatible ?). Les autres " +
                    "greffons fonctionnent normalement.", featureName, missing);
        }
    }

    /**
     * {@code null} si la classe {@code className} et toutes ses
     * {@code requiredMethods} existent ; sinon la raison du premier manque.
     * La classe est chargee sans etre initialisee.
     */
    private static String whatIsMissing(String className, String... requiredMethods) {
        Class<?> target;
        try {
            // initialize = false keeps the target's static initializers from running. LinkageError
            // covers a class that is present but whose dependencies fail to link.
            target = Class.forName(className, false, WindGuard.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return "classe absente : " + className;
        }
        // The first missing method stops the check, so the log names only that one.
        for (String methodName : requiredMethods) {
            try {
                // getMethod with no parameter types matches only a public, zero-argument method,
                // inherited ones included.
                target.getMethod(methodName);
            } catch (NoSuchMethodException | LinkageError e) {
                return "methode absente : " + className + "." + methodName + "()";
            }
        }
        return null;
    }
}
