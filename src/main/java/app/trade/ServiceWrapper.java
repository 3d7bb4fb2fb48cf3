/*
 * Adapts a ChangePasswordThunks to ServiceAccess by holding it in a final field.
 */
package app.trade;

import app.model.ServiceAccess;

class ServiceWrapper implements ServiceAccess {
  final ChangePasswordThunks service;

  ServiceWrapper(ChangePasswordThunks service) {
    this.service = service;
  }
}
