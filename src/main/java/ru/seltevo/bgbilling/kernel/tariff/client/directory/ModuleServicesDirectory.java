/*
 * Fills the directory with the service list of one module, fetched through the ModuleService web
 * service, while additions always return -1 and removals do nothing.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import java.util.Optional;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.function.TryCall;

public class ModuleServicesDirectory  extends DefaultDirectory {

    @Override
    protected void loadDir(int moduleId) {
        TryCall.call(() -> {
            // Falls back to a newly built context when no current one is set, so the service
            // lookup still has one.
            ClientContext context = Optional.ofNullable(ClientContext.get()).orElse(new ClientContext(null, 0,0,null,null));
			items.addAll(
				context.getWebService(ModuleService.class, 0).serviceList(moduleId)
			);

        });
    }

    @Override
    public int addValue(String value) {
        return -1;
    }

    @Override
    public void removeValue(int code) {

    }
}
