-- settings of the kernel (module_id 0) and of the modules
CREATE TABLE IF NOT EXISTS setup (
  module_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  value TEXT,
  PRIMARY KEY (module_id, name)
) ENGINE=InnoDB;
-- installed modules
CREATE TABLE IF NOT EXISTS module (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  title VARCHAR(255) NOT NULL DEFAULT '',
  package_server VARCHAR(255) NOT NULL DEFAULT '',
  version VARCHAR(50) NOT NULL DEFAULT ''
) ENGINE=InnoDB;
-- dynamic classes registered for an interface
CREATE TABLE IF NOT EXISTS dynamic_code (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  interface_name VARCHAR(255) NOT NULL,
  class_name VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
-- scheduled tasks (BGFutureTaskDao), task_status codes as in BGFutureTaskStatus
CREATE TABLE IF NOT EXISTS task_future (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  start_time DATETIME NOT NULL,
  module_id INT NOT NULL,
  type VARCHAR(100) NOT NULL,
  task_status INT NOT NULL,
  entity_type VARCHAR(100) NOT NULL,
  entity_id INT NOT NULL,
  data TEXT,
  create_time DATETIME,
  create_user_id INT NOT NULL DEFAULT 0,
  KEY start_time (start_time)
) ENGINE=InnoDB;
-- named number patterns of contract templates (ContractPatternService)
CREATE TABLE IF NOT EXISTS contract_pattern_named_number (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL,
  comment VARCHAR(255),
  idx INT NOT NULL DEFAULT 0,
  count_number INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
-- reserve types of the contract balance (ReserveService)
CREATE TABLE IF NOT EXISTS reserve_type (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL,
  used TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB;
-- services of the modules (ModuleService)
CREATE TABLE IF NOT EXISTS module_service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  module_id INT NOT NULL,
  title VARCHAR(255) NOT NULL,
  KEY module_id (module_id)
) ENGINE=InnoDB;
-- web menus (BGWebService)
CREATE TABLE IF NOT EXISTS web_menu (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
-- a web menu's data
CREATE TABLE IF NOT EXISTS web_menu_data (
  web_menu_id INT NOT NULL PRIMARY KEY,
  data LONGTEXT
) ENGINE=InnoDB;
-- the web menu chosen for a contract, no row = the default menu
CREATE TABLE IF NOT EXISTS contract_web_menu (
  contract_id INT NOT NULL PRIMARY KEY,
  web_menu_id INT NOT NULL,
  KEY web_menu_id (web_menu_id)
) ENGINE=InnoDB;
-- contracts (person_type: 0 natural, 1 legal)
CREATE TABLE IF NOT EXISTS contract (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(150) NOT NULL DEFAULT '',
  person_type INT NOT NULL DEFAULT 0,
  domain_id INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
-- tariff plans of contracts (tariff_group_id: -1 the contract's group, 0 not set)
CREATE TABLE IF NOT EXISTS contract_tariff (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  contract_id INT NOT NULL,
  tariff_plan_id INT NOT NULL,
  tariff_group_id INT NOT NULL DEFAULT 0,
  date1 DATE NULL,
  date2 DATE NULL,
  comment VARCHAR(255) NOT NULL DEFAULT '',
  position INT NOT NULL DEFAULT 0,
  replaced_from_id INT NOT NULL DEFAULT 0,
  entity_mid INT NOT NULL DEFAULT 0,
  entity_id INT NOT NULL DEFAULT 0,
  KEY contract_id (contract_id)
) ENGINE=InnoDB;
-- the default tariff group of a contract
CREATE TABLE IF NOT EXISTS contract_tariff_group (
  contract_id INT NOT NULL PRIMARY KEY,
  tariff_group_id INT NOT NULL
) ENGINE=InnoDB;
-- values of tariff variables for a contract tariff
CREATE TABLE IF NOT EXISTS contract_tariff_var (
  contract_tariff_id INT NOT NULL,
  tariff_var_id INT NOT NULL,
  value TEXT,
  PRIMARY KEY (contract_tariff_id, tariff_var_id)
) ENGINE=InnoDB;
-- personal tariffs of contracts, each with its own tariff tree
CREATE TABLE IF NOT EXISTS personal_tariff (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  contract_id INT NOT NULL,
  tree_id INT NOT NULL DEFAULT 0,
  title VARCHAR(255) NOT NULL DEFAULT '',
  date1 DATE NULL,
  date2 DATE NULL,
  KEY contract_id (contract_id)
) ENGINE=InnoDB;
-- tariff trees that belong to a contract
CREATE TABLE IF NOT EXISTS contract_tree_link (
  tree_id INT NOT NULL,
  KEY tree_id (tree_id)
) ENGINE=InnoDB;
-- modules of a contract
CREATE TABLE IF NOT EXISTS contract_module (
  contract_id INT NOT NULL,
  module_id INT NOT NULL,
  PRIMARY KEY (contract_id, module_id)
) ENGINE=InnoDB;
-- labels of a contract
CREATE TABLE IF NOT EXISTS contract_label_link (
  contract_id INT NOT NULL,
  label_id INT NOT NULL,
  PRIMARY KEY (contract_id, label_id)
) ENGINE=InnoDB;
-- nodes of module tariff trees (parent_id 0 = under the root), type "range" with its title in data
CREATE TABLE IF NOT EXISTS tariff_tree_node (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mtree_id INT NOT NULL,
  parent_id BIGINT NOT NULL DEFAULT 0,
  type VARCHAR(50),
  data TEXT,
  KEY mtree_id (mtree_id)
) ENGINE=InnoDB;
-- tariff trees and their module trees (one per module)
CREATE TABLE IF NOT EXISTS tariff_tree (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL DEFAULT ''
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tariff_module_tree (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tree_id INT NOT NULL,
  module_id INT NOT NULL,
  KEY tree_id (tree_id)
) ENGINE=InnoDB;
-- tariff plans; filter_face 0 any, else person type + 1; filter_label_ids a comma list; filter_title a regex
CREATE TABLE IF NOT EXISTS tariff_plan (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL,
  used TINYINT(1) NOT NULL DEFAULT 1,
  tree_id INT NOT NULL DEFAULT 0,
  filter_face INT NOT NULL DEFAULT 0,
  filter_label_ids VARCHAR(1000) NOT NULL DEFAULT '',
  filter_title VARCHAR(255) NOT NULL DEFAULT ''
) ENGINE=InnoDB;
-- tariff groups and their plans with date ranges (NULL dates are open)
CREATE TABLE IF NOT EXISTS tariff_group (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NOT NULL,
  domain_id INT NOT NULL DEFAULT 0,
  pos INT NOT NULL DEFAULT 0,
  transfer_mode INT NOT NULL DEFAULT 0,
  days_forward INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tariff_group_tariff (
  group_id INT NOT NULL,
  plan_id INT NOT NULL,
  date1 DATE NULL,
  date2 DATE NULL,
  KEY group_id (group_id)
) ENGINE=InnoDB;
-- tariff variables (type = TariffVarType code) and their values by date
CREATE TABLE IF NOT EXISTS tariff_var (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  plan_id INT NOT NULL,
  module_id INT NOT NULL DEFAULT 0,
  type VARCHAR(50) NOT NULL,
  code VARCHAR(100) NOT NULL,
  title VARCHAR(255) NOT NULL DEFAULT '',
  KEY plan_id (plan_id)
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tariff_var_value (
  var_id INT NOT NULL,
  date1 DATE NOT NULL,
  value TEXT,
  PRIMARY KEY (var_id, date1)
) ENGINE=InnoDB;
-- tariff label tree and the labels of the plans
CREATE TABLE IF NOT EXISTS tariff_label (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  parent_id INT NOT NULL DEFAULT 0,
  title VARCHAR(255) NOT NULL
) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tariff_plan_label (
  plan_id INT NOT NULL,
  label_id INT NOT NULL,
  PRIMARY KEY (plan_id, label_id)
) ENGINE=InnoDB;
