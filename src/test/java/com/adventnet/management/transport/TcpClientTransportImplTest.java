package com.adventnet.management.transport;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.nms.util.PureUtils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;

class TcpClientTransportImplTest {
	@Test
	void aClientWithoutThePortFileFailsInInit() throws Exception {
		URL codeBase = new File(PureUtils.rootDir + "classes/").toURI().toURL();
		Applet applet = new Applet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		assertThrows(TransportException.class, () -> new TcpClientTransportImpl()
				.init(new Object[] {applet, "../target/no-such-folder/", "NMS_FE_SecondaryPort.html"}));
	}
}
