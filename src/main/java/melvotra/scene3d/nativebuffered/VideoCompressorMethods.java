/*
 * Names the operations VideoCompressor can ask the native side to run.
 */
package melvotra.scene3d.nativebuffered;

enum VideoCompressorMethods
{
	get,
	set,
	isSupported,
	getDefault,
	hasPropsDlg,
	showPropsDlg,
	hasAboutDlg,
	showAboutDlg
}
