package com.telbenex.launcher.theme.service;

/** The launcher's theme manager service. */
interface ThemeService {
    boolean applyTheme(String themeName);
}
