/*
 * Kinds of system access a script may use, each checked by OtsSecurityManager.
 */
package com.lanvebex.catrgn.otscript.meta;

public enum OtsSystemFeature {
	SysGetLogin,
	SysArgs,
	RunCommand,
	Socket,
	SoapClient,
	XmlParse,
	ReadFile,
	WriteFile,
	AppendFile,
	XmlGenerator,
	DocGenerator,
	CreateDirectory,
	ListDirectory,
	MoveFile,
	DeleteFile,
	CopyFile,
	ZipFile,
}
