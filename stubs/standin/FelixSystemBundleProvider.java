/*
 * Stand-in for Liferay Portal: the portal's OSGi framework, here an embedded Apache Felix,
 * handed to portal-kernel's SystemBundleUtil through ServiceLoader.
 */
package standin;

import com.liferay.portal.kernel.module.util.SystemBundleProvider;

import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

public class FelixSystemBundleProvider implements SystemBundleProvider {

	@Override
	public Bundle getSystemBundle() {
		return FELIX;
	}

	@Override
	public int order() {
		return 1;
	}

	static final Felix FELIX;

	static {
		try {
			FELIX = new Felix(
				Map.of(
					Constants.FRAMEWORK_STORAGE,
					Files.createTempDirectory("felix").toString(),
					Constants.FRAMEWORK_STORAGE_CLEAN,
					Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));

			FELIX.start();
		}
		catch (Exception exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

}
