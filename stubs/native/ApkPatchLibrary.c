/* Stand-in for libApkPatchLibrary.so, the native half of PatchUtils (com.cundong.utils) that
 * WelcomeActivity loads by name. The patching is done in Java by the PatchUtils stand-in in stubs/java,
 * so this library only has to load; it exports nothing the app calls. */
int apk_patch_library_stand_in(void) { return 0; }
