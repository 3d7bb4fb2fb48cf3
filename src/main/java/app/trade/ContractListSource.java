/*
 * Declares a model that provides a list of contract identifiers.
 */
package app.trade;

import app.model.BaseModel;

import java.util.List;

public interface ContractListSource extends BaseModel {

    List<String> getContracts();
}
